/*
 * Loads one native ad through NativeAdLoader and turns it into a VelmeraNativeMaterial for the
 * host layer. loadNativeAd builds an AdSlot from the platform params. On success it stores the
 * interaction, creates an ExposureView container and calls buildNativeMaterial. The material's
 * binding callback later runs bindInteraction, which wires impression, click, close and video
 * events back to the material's listeners. The loader, interaction and container fields are shared
 * state: isReady and onBidingCallback read the loader, and destroy releases the interaction, so
 * binding only has an effect after a successful load.
 */
package com.velmera.platform.limo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.velmera.adx.enums.AdInteractionEnum;
import com.velmera.adx.hotfix.AdInteractionListener;
import com.velmera.adx.hotfix.AdCloseClickListener;
import com.velmera.adx.hotfix.AdLoadListener;
import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.ContainerClickListener;
import com.velmera.adx.hotfix.ExposureView;
import com.velmera.adx.hotfix.ImpressionListener;
import com.velmera.adx.hotfix.NativeAdInteraction;
import com.velmera.adx.hotfix.NativeAdLoader;
import com.velmera.adx.hotfix.NativeVideoView;
import com.velmera.adx.hotfix.InteractionMediaListener;
import com.velmera.adx.hotfix.VideoCacheManager;
import com.velmera.adx.hotfix.VideoPlayerCallback;
import com.velmera.adx.hotfix.ViewClickListener;
import com.velmera.adx.model.VideoBean;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.media.LimoVideoPlayerView;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.AdMaterialType;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraNativeAdAdapter;
import com.velmera.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;
import com.velmera.media.nativeAd.VelmeraCustomVideo;
import com.velmera.media.nativeAd.VelmeraNativeAdView;
import com.velmera.media.nativeAd.VelmeraNativeAppInfo;
import com.velmera.media.nativeAd.VelmeraNativeMaterial;
import com.velmera.media.nativeAd.VelmeraVideoControl;

import java.util.List;
import java.util.UUID;

/**
 * Adapts a NativeAdLoader ad to the Velmera native adapter interface. It holds the loader, the
 * loaded interaction and the exposure container that the material, the bidding callbacks and
 * destroy() all share.
 */
public class LMUnifiedNativeAdapter extends LMBaseAdapter implements VelmeraNativeAdAdapter {
    /**
     * Null until onAdLoad receives a non-null ad; while it is null, bindInteraction returns early
     * and destroy does nothing.
     */
    public NativeAdInteraction adInteraction;
    /**
     * Created fresh in each successful onAdLoad and handed to the material as its container view;
     * bindInteraction hangs exposure tracking, and click handling when no click views are given,
     * on it.
     */
    public ExposureView adContainer;
    /**
     * Replaced by every loadNativeAd call, so isReady and the bidding callback refer to the most
     * recent request.
     */
    public NativeAdLoader nativeAdLoader;

    @Override
    public boolean isReady() {
        // True once the loader has received an ad; false while the request is pending or after it
        // failed.
        return this.nativeAdLoader != null && this.nativeAdLoader.ready;
    }

    /**
     * The logger goes to LMBaseAdapter, whose log method this class uses for load errors and video
     * control traces.
     */
    public LMUnifiedNativeAdapter(Logger logger) {
        super(logger);
    }

    @Override
    public void destroy() {
        // Read into a local so the null check and release act on the same reference; the loader
        // and container fields are left untouched.
        NativeAdInteraction nativeAdInteraction = this.adInteraction;
        if (nativeAdInteraction != null) {
            nativeAdInteraction.release();
        }
    }

    @Override
    public void onBidingCallback(boolean succ, VelmeRaLossInfo lossInfo) {
        // The base class is told first; the outcome is then forwarded to the loader.
        super.onBidingCallback(succ, lossInfo);
        // With no loss info, or no loader because loadNativeAd has not run, nothing is forwarded,
        // not even a win.
        if (lossInfo != null && this.nativeAdLoader != null) {
            if (succ) {
                // A win passes the winning price to the loader, and the return skips the loss
                // report below.
                this.nativeAdLoader.notifyWin(lossInfo.winPrice);
                return;
            }
            // The loss report gets a new VelmeRaLossInfo built from winPrice alone, not the incoming
            // object.
            VelmeRaLossInfo bidLossInfo = new VelmeRaLossInfo(lossInfo.winPrice);
            // The ad info is looked up through the loader's own slot, so the report describes the
            // request that loadNativeAd sent.
            AdLogReporter.reportWinNotify(false, this.nativeAdLoader.getAdInfo(this.nativeAdLoader.adSlot), bidLossInfo);
        }
    }

    @Override
    public void loadNativeAd(final VelmeraPlatformParams adParams, final Activity activity, final VelmeraNativeAdAdapterListener adListener) {
        // mContext must be set here because the load callback and buildNativeMaterial create views
        // and look up drawables with it.
        this.mContext = getContext(activity);
        this.mSpaceId = adParams.adUnitId();
        this.isBidding = adParams.isBiddingAd();
        AdSlot slot = new AdSlot();
        // When the token key is missing, Bundle.getString returns null and the slot gets a null
        // token.
        slot.setToken(adParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        slot.setAdId(this.mSpaceId);
        // Mute is applied only when the extras give a value; a null result leaves the slot's own
        // default.
        Boolean muteState = getMutedOrNull(adParams.getCustomExtraParameters());
        if (muteState != null) {
            slot.setMute(muteState.booleanValue());
        }
        slot.setVelmeRaRequestId(adParams.getAdInfo().getRequestId());
        slot.setRequestUrl(getRequestUrl(adParams.getCustomExtraParameters()));
        // The loader is assigned before load() so onBidingCallback sees it while the request is
        // still pending.
        this.nativeAdLoader = new NativeAdLoader();
        // Results come back through this listener: onAdLoad with an interaction, or onError with
        // an SDK code and message.
        this.nativeAdLoader.load(this.mContext, slot, new AdLoadListener() {
            @Override
            public void onAdLoad(NativeAdInteraction adInteraction) {
                try {
                    // A null interaction is reported as a failure with code 0; with no listener
                    // the callback just ends.
                    if (adInteraction == null) {
                        if (adListener != null) {
                            VelmeraAdapterError error = new VelmeraAdapterError(0, "广告数据为空");
                            adListener.onNativeAdLoadFailed(null, error);
                            return;
                        }
                        return;
                    }
                    // Must be set before buildNativeMaterial, because the material's binding calls
                    // bindInteraction, which reads this.adInteraction.
                    LMUnifiedNativeAdapter.this.adInteraction = adInteraction;
                    Bundle bundle = new Bundle();
                    // The model's price goes to the host as revenue in the load bundle, labelled
                    // with currency CNY.
                    bundle.putDouble("revenue", adInteraction.model.price);
                    bundle.putString("currency", "CNY");
                    // The container must exist before buildNativeMaterial, which passes
                    // this.adContainer to the material builder; a later load replaces it.
                    LMUnifiedNativeAdapter.this.adContainer = new ExposureView(LMUnifiedNativeAdapter.this.getContext(activity));
                    VelmeraNativeMaterial material = LMUnifiedNativeAdapter.this.buildNativeMaterial(adInteraction, adParams);
                    if (adListener != null) {
                        adListener.onNativeAdLoaded(material, bundle);
                    }
                } catch (Throwable e) {
                    // Any throwable from this block is printed and reported as a load failure.
                    System.err.println(e.getMessage());
                    if (adListener != null) {
                        // Code 6001 marks an exception thrown inside this callback, distinct from
                        // SDK codes passed through onError.
                        adListener.onNativeAdLoadFailed(null, new VelmeraAdapterError(6001, "onAdLoad Exception " + e));
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // The SDK's code and message are logged and then handed to the host unchanged.
                LMUnifiedNativeAdapter.this.log("onAdLoadFailed errorCode=" + code + ",ErrorMessage=" + message);
                if (adListener != null) {
                    VelmeraAdapterError error = new VelmeraAdapterError(code, message);
                    adListener.onNativeAdLoadFailed(null, error);
                }
            }
        });
    }

    /**
     * Invoked through the material's native binding with the host's click views and optional close
     * view.
     */
    private void bindInteraction(final VelmeraPlatformParams adParams, final VelmeraNativeMaterial velmeraNativeMaterial, final VelmeraNativeAdView velmeraNativeAdView, List<View> list, View view) {
        final VelmeraAdInfo velmeraAdInfo = adParams.getAdInfo();
        NativeAdInteraction nativeAdInteraction = this.adInteraction;
        // Before a successful load there is no interaction, so the whole binding is skipped
        // without any error.
        if (nativeAdInteraction == null) {
            return;
        }
        // Each event is forwarded only if the material has an event listener at the moment the
        // event fires; the listener is looked up then, not captured here.
        nativeAdInteraction.clickListener = new AdInteractionListener() {
            @Override
            public void onAdShow() {
                if (velmeraNativeMaterial.getEventListener() != null) {
                    velmeraNativeMaterial.getEventListener().onImpression(velmeraNativeAdView, velmeraAdInfo);
                }
            }

            @Override
            public void onAdClicked() {
                if (velmeraNativeMaterial.getEventListener() != null) {
                    velmeraNativeMaterial.getEventListener().onNativeAdClick(velmeraNativeAdView, velmeraAdInfo);
                }
            }

            @Override
            public void onAdClose() {
                if (velmeraNativeMaterial.getEventListener() != null) {
                    velmeraNativeMaterial.getEventListener().onAdClose(velmeraNativeAdView);
                }
            }
        };
        ExposureView exposureView = this.adContainer;
        // Without a container only the error is logged; click, close and shake wiring is skipped,
        // but the video listener below is still set.
        if (exposureView == null) {
            AdLogger.error("adContainer is null");
        } else {
            // The container reports exposure through an ImpressionListener over the same
            // interaction.
            exposureView.setExposureListener(new ImpressionListener(this.adInteraction, exposureView));
            // With a click list, each view gets the touch listener and a ViewClickListener; an
            // empty list therefore leaves nothing clickable, while a null list makes the whole
            // container clickable instead.
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    View childView = list.get(index);
                    this.adInteraction.controller.bindViewTouchListener(childView);
                    childView.setOnClickListener(new ViewClickListener(this.adInteraction));
                }
            } else {
                this.adInteraction.controller.bindViewTouchListener(exposureView);
                exposureView.setOnClickListener(new ContainerClickListener(this.adInteraction));
            }
            // The optional close view reports closes through the same interaction.
            if (view != null) {
                view.setOnClickListener(new AdCloseClickListener(this.adInteraction));
            }
            // Only shake-type ads get the shake view added to the container.
            if (this.adInteraction.model.interaction_type == AdInteractionEnum.SHAKE.getInteractionId()) {
                this.adInteraction.addShakeView(exposureView);
            }
        }
        // Video events map onto the material's video listener, again checked when each event
        // fires; an error code and message become a VelmeraAdapterError.
        this.adInteraction.videoListener = new NativeAdInteraction.VideoPlaybackListener() {
            @Override
            public void onVideoStart() {
                if (velmeraNativeMaterial.getVideoListener() != null) {
                    velmeraNativeMaterial.getVideoListener().onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                if (velmeraNativeMaterial.getVideoListener() != null) {
                    velmeraNativeMaterial.getVideoListener().onVideoPause();
                }
            }

            public void onVideoProgress(int currentPosition, int duration) {
                if (velmeraNativeMaterial.getVideoListener() != null) {
                    velmeraNativeMaterial.getVideoListener().onVideoProgressUpdate(currentPosition, duration);
                }
            }

            @Override
            public void onVideoError(int errorCode, String message) {
                if (velmeraNativeMaterial.getVideoListener() != null) {
                    VelmeraAdapterError error = new VelmeraAdapterError(errorCode, message);
                    velmeraNativeMaterial.getVideoListener().onVideoError(error);
                }
            }

            @Override
            public void onVideoComplete() {
                if (velmeraNativeMaterial.getVideoListener() != null) {
                    velmeraNativeMaterial.getVideoListener().onVideoComplete();
                }
            }
        };
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; for example a 48 by
     * 16 drawable gives a 48 by 16 bitmap, since the bounds are set to the full canvas.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public final VelmeraNativeMaterial buildNativeMaterial(NativeAdInteraction adInteraction, final VelmeraPlatformParams adParams) {
        AdMaterialType materialType;
        // Material type follows hasVideo: VIDEO when it is true, IMAGE otherwise.
        if (adInteraction.hasVideo().booleanValue()) {
            materialType = AdMaterialType.VIDEO;
        } else {
            materialType = AdMaterialType.IMAGE;
        }
        // The logo view and the logo bitmap both come from the packaged lm_ad_logo_native
        // drawable, looked up by name through ResUtils.
        ImageView logoView = new ImageView(this.mContext);
        Drawable logoDrawable = ContextCompat.getDrawable(this.mContext, ResUtils.getDrawableId(this.mContext, "lm_ad_logo_native"));
        if (logoDrawable != null) {
            logoView.setImageDrawable(ContextCompat.getDrawable(this.mContext, ResUtils.getDrawableId(this.mContext, "lm_ad_logo_native")));
        }
        // A missing title, description, advertiser name or first image URL becomes an empty
        // string; only the first entry of imgInfos is used and the image list is left null.
        VelmeraNativeMaterial.Builder bind = new VelmeraNativeMaterial.Builder().setAdContainerView(this.adContainer).setTitle(adInteraction.model.adTitle == null ? "" : adInteraction.model.adTitle).setDescriptionText(adInteraction.model.adDesc == null ? "" : adInteraction.model.adDesc).setMainImageUrl((adInteraction.model.imgInfos == null || adInteraction.model.imgInfos.isEmpty() || adInteraction.model.imgInfos.get(0).url == null) ? "" : adInteraction.model.imgInfos.get(0).url).setImageUrlList(null).setLogoView(logoView).setAdLogoBitmap(drawableToBitmap(ContextCompat.getDrawable(this.mContext, ResUtils.getDrawableId(this.mContext, "lm_ad_logo_native")))).setAdFrom(adInteraction.model.advertiser_name == null ? "" : adInteraction.model.advertiser_name).setCallToAction("点击打开").isDownloadAd(adInteraction.isDownloadAd());
        Context context = this.mContext;
        // A video view is built only once per interaction and reused if it already exists; image
        // ads leave it null, so setMediaView receives null.
        if (adInteraction.videoView == null && adInteraction.hasVideo()) {
            NativeVideoView videoView = new NativeVideoView(context);
            adInteraction.videoView = videoView;
            VideoBean videoBean = adInteraction.videoController.videoBean;
            // Reset the player state for the ad's video before it is shown
            videoView.videoUrl = videoBean != null ? videoBean.videoUrl : "";
            // The new view takes the interaction's current mute flag.
            videoView.muted = adInteraction.muted;
            videoView.pendingLoad = true;
            videoView.started.set(false);
            videoView.prepared = false;
            videoView.completed = false;
            videoView.hasError = false;
            View statusView = videoView.statusView;
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }
            // A view that has just been constructed is not attached to a window, so pendingLoad
            // stays true and loading is deferred; the attached branch releases the old player and
            // sets its data source at once.
            if (videoView.isAttachedToWindow()) {
                LimoVideoPlayerView playerView = videoView.playerView;
                if (playerView != null) {
                    playerView.release();
                    videoView.playerView.setMuted(videoView.muted);
                    videoView.playerView.setVideoPlayerListener(new VideoPlayerCallback(videoView));
                    // The URL is replaced by the cache manager's URL before being parsed and set
                    // as the data source at position 0.
                    videoView.videoUrl = VideoCacheManager.getInstance(videoView.getContext()).getCacheUrl(videoView.videoUrl);
                    videoView.playerView.setDataSource(Uri.parse(videoView.videoUrl), 0);
                }
                videoView.pendingLoad = false;
            }
            // The cover stays visible until startVideo hides it.
            videoView.coverView.setVisibility(View.VISIBLE);
            // Touches on the video feed the same controller as the click views, and media events
            // go through InteractionMediaListener.
            adInteraction.controller.bindViewTouchListener(adInteraction.videoView);
            adInteraction.videoView.setMediaListener(new InteractionMediaListener(adInteraction));
        }
        // The app info getters read downloadInfo on every call and return an empty string when it
        // or the requested field is null.
        return bind.setMediaView(adInteraction.videoView).setAdMaterialType(materialType).setAdNativeAppInfo(new VelmeraNativeAppInfo() {
            @Override
            public String getAppName() {
                return (adInteraction.model.downloadInfo == null || adInteraction.model.downloadInfo.appName == null) ? "" : adInteraction.model.downloadInfo.appName;
            }

            @Override
            public String getAppVersion() {
                return (adInteraction.model.downloadInfo == null || adInteraction.model.downloadInfo.appVersion == null) ? "" : adInteraction.model.downloadInfo.appVersion;
            }

            @Override
            public String getPublisher() {
                return (adInteraction.model.downloadInfo == null || adInteraction.model.downloadInfo.developer == null) ? "" : adInteraction.model.downloadInfo.developer;
            }

            @Override
            public String getAppPermissonUrl() {
                return (adInteraction.model.downloadInfo == null || adInteraction.model.downloadInfo.authorityUrl == null) ? "" : adInteraction.model.downloadInfo.authorityUrl;
            }

            @Override
            public String getAppPrivacyUrl() {
                return (adInteraction.model.downloadInfo == null || adInteraction.model.downloadInfo.privacyPolicyUrl == null) ? "" : adInteraction.model.downloadInfo.privacyPolicyUrl;
            }

            @Override
            public String getFunctionUrl() {
                return (adInteraction.model.downloadInfo == null || adInteraction.model.downloadInfo.appMsgUrl == null) ? "" : adInteraction.model.downloadInfo.appMsgUrl;
            }
        }).setVideoControl(new VelmeraVideoControl() {
            @Override
            public void setVideoMute(boolean mute) {
                LMUnifiedNativeAdapter.this.log("setVideoMute: " + mute);
                // The flag is stored on the interaction even when no video view exists; the view
                // creation above copies it from there.
                adInteraction.muted = mute;
                if (adInteraction.videoView != null) {
                    adInteraction.videoView.setMuted(mute);
                }
            }

            @Override
            public void startVideo() {
                LMUnifiedNativeAdapter.this.log("startVideo");
                NativeVideoView videoView = adInteraction.videoView;
                if (videoView != null) {
                    // play() runs only while the started flag is false, so repeated startVideo
                    // calls just hide the cover; without a player view the flag stays false.
                    if (videoView.playerView != null && !videoView.started.get()) {
                        videoView.playerView.play();
                        videoView.started.set(true);
                    }
                    videoView.coverView.setVisibility(View.GONE);
                }
            }

            @Override
            public void pauseVideo() {
                LMUnifiedNativeAdapter.this.log("pauseVideo");
                NativeVideoView videoView = adInteraction.videoView;
                // Pause requests are ignored until the view has reported that it is prepared.
                if (videoView != null && videoView.prepared) {
                    LimoVideoPlayerView playerView = videoView.playerView;
                    if (playerView != null) {
                        playerView.pause();
                    }
                }
            }

            @Override
            public long getVideoDuration() {
                // Zero when there is no video view.
                if (adInteraction.videoView != null) {
                    return adInteraction.videoView.getDuration();
                }
                return 0L;
            }
        }).setCustomVideo(new VelmeraCustomVideo() {
            @Override
            public String getVideoUrl() {
                // Empty string when the controller or its video bean is missing; the cover URL
                // below follows the same rule.
                return adInteraction.videoController != null ? (adInteraction.videoController.videoBean != null ? adInteraction.videoController.videoBean.videoUrl : "") : "";
            }

            @Override
            public int getVideoWidth() {
                // Width and height are always reported as 0.
                return 0;
            }

            @Override
            public int getVideoHeight() {
                return 0;
            }

            @Override
            public String getCoverUrl() {
                return adInteraction.videoController != null ? (adInteraction.videoController.videoBean != null ? adInteraction.videoController.videoBean.coverUrl : "") : "";
            }

            @Override
            public String getMaterialId() {
                // With a controller, each call returns a new random UUID, so repeated calls give
                // different ids.
                if (adInteraction.videoController != null) {
                    return UUID.randomUUID().toString();
                }
                return "";
            }

            @Override
            public void reportVideoStart() {
                // The report methods only write to the log and send nothing to the SDK.
                LMUnifiedNativeAdapter.this.log("reportVideoStart");
            }

            @Override
            public void reportVideoResume() {
                LMUnifiedNativeAdapter.this.log("reportVideoResume");
            }

            @Override
            public void reportVideoPause() {
                LMUnifiedNativeAdapter.this.log("reportVideoPause");
            }

            @Override
            public void reportVideoComplete() {
                LMUnifiedNativeAdapter.this.log("reportVideoComplete");
            }

            @Override
            public void reportVideoProgress(long currentTime, long totalTime) {
                LMUnifiedNativeAdapter.this.log("reportVideoProgress: current=" + currentTime + "; total=" + totalTime);
            }

            @Override
            public void reportVideoError() {
                LMUnifiedNativeAdapter.this.log("reportVideoError");
            }
        }).setAdNativeBinding((material, nativeAdView, views, closeView) -> bindInteraction(adParams, material, nativeAdView, views, closeView)).build();
    }

    // Download progress callback; nothing in the SDK creates one, so it only logs the events
    static class DownloadCallback {
        public DownloadCallback() {
        }

        /**
         * Cancel is ignored; the other events are written to the debug log.
         */
        public void onCancel() {
        }

        public void onError(String message) {
            AdLogger.debug("native download error: " + message);
        }

        public void onFinish(String path) {
            AdLogger.debug("native download finished: " + path);
        }

        public void onProgress(int progress, long current, long total) {
            // Progress is logged as percent and then current over total, for example 40% 400/1000.
            AdLogger.debug("native download progress: " + progress + "% " + current + "/" + total);
        }

        public void onStart() {
            AdLogger.debug("native download started");
        }
    }

    // Download confirmation callback; nothing in the SDK creates one
    static class ConfirmCallback {
        public ConfirmCallback() {
        }

        /**
         * All three methods are empty, so confirming, cancelling or failing has no effect here.
         */
        public void onCancel() {
        }

        public void onConfirm() {
        }

        public void onError() {
        }
    }
}
