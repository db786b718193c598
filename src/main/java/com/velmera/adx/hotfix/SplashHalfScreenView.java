package com.velmera.adx.hotfix;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.adx.ad.LMAdMediaView;
import com.velmera.adx.enums.ADType;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.Dips;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.util.media.LimoVideoPlayerView;
import com.velmera.adx.view.RegionClickView;

import java.util.Collections;

/**
 * Half-screen splash (template 1021): the ad above, the host app's icon and name below. A tap on
 * the ad is a click; the skip group and the countdown end it.
 */
public final class SplashHalfScreenView extends BaseNativeAdView {

    public LMAdMediaView mediaView;
    public CountdownTicker timer;
    public RegionClickView regionClickView;
    public ImageView volumeIcon;
    public ViewGroup timingGroup;
    public TextView timingNumberText;

    public SplashHalfScreenView(Context context, AdSlot adSlot, AxNativeModel model) {
        super(context, adSlot, model);
    }

    @Override
    public View createContentView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(ResUtils.inflate(mContext, "lm_view_splash_full_screen", null),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout appBar = new LinearLayout(mContext);
        appBar.setGravity(Gravity.CENTER);
        int padding = Dips.dipsToIntPixels(16);
        appBar.setPadding(padding, padding, padding, padding);
        ImageView appIcon = new ImageView(mContext);
        appIcon.setImageDrawable(mContext.getApplicationInfo().loadIcon(mContext.getPackageManager()));
        int iconSize = Dips.dipsToIntPixels(40);
        appBar.addView(appIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView appName = new TextView(mContext);
        appName.setText(AppInfo.getAppName(mContext));
        appName.setPadding(padding / 2, 0, 0, 0);
        appBar.addView(appName);
        root.addView(appBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void initView() {
        regionClickView = contentView.findViewById(ResUtils.getId(mContext, "lm_root_view"));
        volumeIcon = contentView.findViewById(ResUtils.getId(mContext, "view_splash_full_iv_volume"));
        timingGroup = contentView.findViewById(ResUtils.getId(mContext, "view_splash_full_view_group_timing"));
        timingNumberText = contentView.findViewById(ResUtils.getId(mContext, "view_splash_full_timing_number_txt"));
        mediaView = new LMAdMediaView(contentView);
        LMAdMediaView.MediaType mediaType = LMAdMediaView.MediaType.IMAGE;
        String mediaUrl = "";
        if (initialModel.hasVideo()) {
            mediaType = LMAdMediaView.MediaType.VIDEO;
            mediaUrl = initialModel.videoInfo.videoUrl;
        } else if (initialModel.imgInfos != null && !initialModel.imgInfos.isEmpty()) {
            mediaUrl = initialModel.imgInfos.get(0).url;
        }
        mediaView.prepareMedia(StringUtils.isEmpty(mediaUrl) ? "" : mediaUrl, mediaType);
    }

    @Override
    public void onViewAttached() {
        try {
            volumeIcon.setVisibility(initialModel.hasVideo() ? View.VISIBLE : View.GONE);
            // Seconds as in the full-screen splash: values above 1000 are milliseconds.
            if (adSlot.getTimingNum() > 1000) {
                adSlot.setTimingNum(adSlot.getTimingNum() / 1000);
            }
            timingGroup.setOnClickListener(v -> {
                if (!dismissed) {
                    dismissed = true;
                    onAdClosed();
                    unregisterLifecycleCallbacks();
                    if (dismissListener != null) {
                        dismissListener.onAdSkip();
                    }
                }
            });
            timer = new CountdownTicker(adSlot.getTimingNum(), new CountdownTicker.CountdownListener() {
                @Override
                public void onTick(int second) {
                    timingNumberText.setText(String.valueOf(second));
                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            });
            timer.running = true;
            timer.lastTickMillis = System.currentTimeMillis();
            timer.listener.onTick(timer.remainingSeconds);
            timer.handler.postDelayed(timer.ticker, 1000L);

            if (initialModel.hasVideo()) {
                mediaView.bindVolumeButton(volumeIcon, adSlot.isMute() == null ? initialModel.isMuted() : adSlot.isMute());
            }
            mediaView.showMedia(new SplashMediaListener());
            regionClickView.setListener((xOff, yOff, sld) -> handleClick());
            bindViewTouchListener(Collections.singletonList(regionClickView));

            if (dismissListener != null) {
                dismissListener.onAdShow(contentView, ADType.H5);
            }
            reportImp(initialModel.impUrls, contentView);
        } catch (Exception e) {
            AdLogger.error("半屏开屏 onFailed", e);
            if (dismissListener != null) {
                dismissListener.onAdShowError(ErrorFormatter.appendMessage(e, new StringBuilder("广告展示异常: ")));
            }
        }
    }

    /** A click: reported, then the click action; the view stays up while a deep link handles it. */
    public void handleClick() {
        if (initialModel == null || initialModel.clickUrls == null || dismissListener == null
                || !ClickGuard.checkClickAllowed(controller)) {
            return;
        }
        try {
            dismissListener.onAdClicked(contentView, 1);
            ((InterstitialController) controller).touchHandler.touchRecord.setInteractionType(1);
            reportClick(initialModel.clickUrls, contentView, 0, 0, 0);
            if (parseShowType(new DeepLinkCallbackAdapter2(this))) {
                return;
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
        dismiss();
    }

    @Override
    public void onHostPaused() {
        if (timer != null && timer.running && !timer.paused) {
            timer.paused = true;
            timer.handler.removeCallbacks(timer.ticker);
        }
        LimoVideoPlayerView videoView = mediaView == null ? null : mediaView.videoView;
        if (videoView != null) {
            mediaView.playing = !mediaView.completed;
            videoView.pause();
        }
    }

    @Override
    public void onHostResumed() {
        if (timer != null && timer.running && timer.paused) {
            timer.paused = false;
            timer.lastTickMillis = System.currentTimeMillis();
            timer.handler.postDelayed(timer.ticker, 1000L);
        }
        LimoVideoPlayerView videoView = mediaView == null ? null : mediaView.videoView;
        if (videoView != null && mediaView.playing && !mediaView.completed) {
            videoView.play();
            mediaView.playing = false;
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        onAdClosed();
    }

    @Override
    public void onAdClosed() {
        if (mediaView != null) {
            mediaView.release();
        }
        if (timer != null) {
            timer.running = false;
            timer.handler.removeCallbacksAndMessages(null);
        }
        mediaView = null;
        timer = null;
    }
}
