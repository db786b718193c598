/*
 * Loads a rewarded video ad through AdLoader and reports to a RewardVideoCallback in stages: first
 * the load, then cached media, or an error with a numeric code. A load result stores the request
 * id and native model and checks that a video URL or a first image URL exists. It then either
 * downloads the video into VideoCacheManager's cache or marks the ad ready at once. Once the ad is
 * ready, buildMaterialInfo copies the model and the slot's customId into a RewardMaterialInfo
 * builder. context, adSlot and nativeModel are set on the instance during loading, so a second
 * load on the same instance overwrites them.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Context;

import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.model.AdLoadMetrics;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.model.ImgBean;
import com.velmera.adx.model.RewardMaterialInfo;
import com.velmera.adx.model.VideoBean;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.VelmeraAdFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 激励视频广告实现类
 *
 */
public final class RewardVideoAd extends AdAdapter {
    public Context context;
    /**
     * Filled by buildMaterialInfo once the ad is ready; it stays null before that and when no
     * model is present.
     */
    public RewardMaterialInfo.Builder rewardInfo;
    /** The video the player is to play instead of the model's own; null plays the model's. */
    public VideoBean videoData;

    /**
     * 加载激励视频广告
     *
     * @param activity 上下文
     * @param adSlot 广告位配置
     * @param callback 回调
     */
    public final void loadAd(Activity activity, AdSlot adSlot, RewardVideoCallback callback) {
        try {
            // The lambda passes validateSlot's error report on to the callback, so an invalid slot
            // is rejected before any state is set.
            if (!validateSlot(adSlot, (code, message) -> {
                if (callback != null) {
                    callback.onError(code, message);
                }
            })) {
                // validateSlot has already passed the error to the callback, so nothing is loaded.
                return;
            }

            // Keeps the application context rather than the Activity; it is used later to reach
            // the video cache.
            this.context = activity.getApplicationContext();
            this.adSlot = adSlot;

            AdLoader.AdLoadListener listener = new AdLoader.AdLoadListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoadResult(String requestId, AdLoadMetrics metrics, AxNativeModel model) {
                    try {
                        // requestId and model are stored before the material check, so they stay set
                        // even when the load is then reported as failed.
                        RewardVideoAd.this.requestId = requestId;
                        RewardVideoAd.this.nativeModel = model;

                        // Material counts as present when the video has a non-empty URL or the
                        // first image has one. For example, a model with no video whose first
                        // image has an empty url fails with code 3003, even if a later image has a
                        // URL.
                        VideoBean videoInfo = model.videoInfo;
                        boolean hasVideo = videoInfo != null && !StringUtils.isEmpty(videoInfo.videoUrl);
                        List<ImgBean> imageInfos = model.imgInfos;
                        boolean hasImage = imageInfos != null && !imageInfos.isEmpty() && imageInfos.get(0) != null && !StringUtils.isEmpty(imageInfos.get(0).url);
                        if (!hasVideo && !hasImage) {
                            reportLoadFail("广告素材为空", metrics);
                            if(callback != null) {
                                callback.onError(3003, "广告素材为空");
                            }
                            return;
                        }
                        // Load success is reported and the callback told before any video is
                        // cached, so onRewardVideoAdLoad comes first and is followed by
                        // onRewardVideoCached or a 3004 error.
                        reportLoadSuccess(metrics);
                        if(callback != null) {
                            callback.onRewardVideoAdLoad();
                        }
                        // 缓存视频资源
                        if (hasVideo) {
                            VideoCacheManager cacheManager = VideoCacheManager.getInstance(context);
                            String videoUrl = model.videoInfo.videoUrl;
                            String fileName = NameUtils.baseNameOrHash(videoUrl);
                            VideoCacheLoadTask.CacheLoadListener cacheListener = new VideoCacheLoadTask.CacheLoadListener() {
                                @Override
                                public void onResult(boolean success, Exception e) {
                                    if (success) {
                                        // ready is set before the callback, so code reacting to
                                        // onRewardVideoCached sees it as true.
                                        RewardVideoAd.this.ready = true;
                                        buildMaterialInfo();
                                        if (callback != null) {
                                            callback.onRewardVideoCached();
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onError(3004, "视频资源下载异常");
                                        }
                                    }
                                }
                            };
                            try {
                                // A download that fails to start is routed through the same
                                // listener, so the caller gets the 3004 error rather than the
                                // outer 3200.
                                VideoPreloader.SingletonHolder.INSTANCE.startDownload(VideoCacheManager.getCache(cacheManager.context), videoUrl, fileName, cacheListener);
                            } catch (Exception e) {
                                cacheListener.onResult(false, e);
                            }
                        } else {
                            // Image-only ads need no download, so they become ready and report
                            // cached right away.
                            RewardVideoAd.this.ready = true;
                            buildMaterialInfo();
                            if (callback != null) {
                                callback.onRewardVideoCached();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the result, such as a null model, is
                        // logged, reported as a load failure and passed on with code 3200.
                        AdLogger.logError(e);
                        reportLoadFail(e.getMessage(), metrics);
                        if(callback != null) {
                            callback.onError(3200, "onRewardAdLoad Exception " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String message, AdLoadMetrics metrics) {
                    // Loader errors map to code 3002 and timeouts to 3001, and each is reported as
                    // a load failure before the callback is told.
                    reportLoadFail(message, metrics);
                    if (callback != null) {
                        callback.onError(3002, message);
                    }
                }

                @Override
                public void onTimeout(AdLoadMetrics metrics) {
                    reportLoadFail("广告超时", metrics);
                    if (callback != null) {
                        callback.onError(3001, "广告超时");
                    }
                }
            };

            // Starts the request with the REWARD format; results arrive through the listener
            // above.
            AdLoader.load(activity, adSlot, AdFormatEnum.REWARD, listener);
        } catch (Exception e) {
            AdLogger.logError(e);
            // Failures before or while starting the load are reported with null metrics, since no
            // metrics exist yet, and reach the callback as code 3200.
            reportLoadFail(e.getMessage(), null);
            if (callback != null) {
                callback.onError(3200, e.getMessage());
            }
        }
    }

    /**
     * 构建素材信息
     */
    public final void buildMaterialInfo() {
        // Does nothing without a model. An exception while copying fields is logged, which can
        // leave rewardInfo partly filled.
        AxNativeModel model = nativeModel;
        if (model == null) {
            return;
        }

        try {
            // Only interaction_type 2 marks a download ad; every other value is treated as not a
            // download.
            boolean isDownloadAd = model.interaction_type == 2;

            rewardInfo = new RewardMaterialInfo.Builder()
                .setRequestId(model.requestId)
                .setAdTitle(model.adTitle)
                .setAdDesc(model.adDesc)
                .setAdvertiserName(model.advertiser_name)
                .setPrice(model.price)
                .setDownloadAd(isDownloadAd)
                .setIconUrl(model.icon);

            // 从 AdSlot 获取 customId
            if (adSlot != null && adSlot.getLocalExtraInfo() != null) {
                // customId may be any object and is stored as its String.valueOf text, so the
                // number 42 becomes "42".
                Object customIdObj = adSlot.getLocalExtraInfo().get("customId");
                if (customIdObj != null) {
                    rewardInfo.setCustomId(String.valueOf(customIdObj));
                }
            }

            // 视频信息
            if (model.videoInfo != null) {
                rewardInfo.setVideoUrl(model.videoInfo.videoUrl)
                    .setVideoCoverUrl(model.videoInfo.coverUrl)
                    .setVideoDuration(model.videoInfo.duration);
            }

            // 下载信息
            if (model.downloadInfo != null) {
                rewardInfo.setAppName(model.downloadInfo.appName)
                    .setPackageName(model.downloadInfo.packageName)
                    .setAppVersion(model.downloadInfo.appVersion)
                    .setDeveloper(model.downloadInfo.developer)
                    .setPrivacyPolicyUrl(model.downloadInfo.privacyPolicyUrl)
                    .setAppMsgUrl(model.downloadInfo.appMsgUrl)
                    .setAuthorityUrl(model.downloadInfo.authorityUrl);
            }

            // 图片信息
            List<ImgBean> imgList = model.imgInfos;
            if (imgList != null && !imgList.isEmpty()) {
                List<String> imageUrls = new ArrayList<>();
                // Null images and images without a URL are skipped, so the URL list can be shorter
                // than imgInfos, or empty.
                for (ImgBean img : imgList) {
                    if (img != null && img.url != null) {
                        imageUrls.add(img.url);
                    }
                }
                rewardInfo.setImageUrls(imageUrls);
            }
        } catch (Exception e) {
            AdLogger.logError(e);
        }
    }

    @Override
    public VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.REWARDED;
    }
}
