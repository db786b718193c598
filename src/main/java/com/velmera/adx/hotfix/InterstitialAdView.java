package com.velmera.adx.hotfix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velmera.adx.ad.LMAdMediaView;
import com.velmera.adx.enums.ADType;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.media.LimoVideoPlayerView;

/**
 * Interstitial template base: shows the content view in a full-screen dialog over the host
 * Activity. The view with id lm_interstitial_click_area is the ad's click target, lm_interstitial_close
 * closes it; the media (first image or the video) goes into the lm_ad_stub_media stub. Media
 * failures are only logged, as in the splash.
 */
public abstract class InterstitialAdView extends BaseNativeAdView {

    public InterstitialShowListener showListener;
    public Dialog dialog;
    public LMAdMediaView mediaView;
    public View clickArea;
    public ImageView closeView;
    public ImageView volumeIcon;

    public InterstitialAdView(Context context, AdSlot adSlot, AxNativeModel model) {
        super(context, adSlot, model);
    }

    @Override
    public void initView() {
        clickArea = contentView.findViewById(ResUtils.getId(mContext, "lm_interstitial_click_area"));
        closeView = contentView.findViewById(ResUtils.getId(mContext, "lm_interstitial_close"));
        volumeIcon = contentView.findViewById(ResUtils.getId(mContext, "lm_interstitial_volume"));
        mediaView = new LMAdMediaView(contentView);
        // A video ad shows its video; any other ad shows its first image.
        if (initialModel.hasVideo()) {
            mediaView.prepareMedia(initialModel.videoInfo.videoUrl, LMAdMediaView.MediaType.VIDEO);
        } else {
            // A null or empty image list passes "", and that media failure is only logged.
            boolean hasImage = initialModel.imgInfos != null && !initialModel.imgInfos.isEmpty();
            mediaView.prepareMedia(hasImage ? initialModel.imgInfos.get(0).url : "", LMAdMediaView.MediaType.IMAGE);
        }
    }

    /**
     * Shows the ad over the activity. Back and the close button both close it, once.
     */
    public final void show(Activity activity, InterstitialShowListener listener) {
        this.showListener = listener;
        FrameLayout frame = new FrameLayout(activity);
        // This theme makes the dialog full-screen with no title bar.
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(frame);
        // Every dismissal of the dialog, including Back, goes through dismiss().
        dialog.setOnDismissListener(d -> dismiss());
        dialog.show();
        // The ad content is built into the dialog's frame only after the dialog is showing.
        show(frame, null);
    }

    @Override
    public void onViewAttached() {
        // Any exception while binding or showing goes to onAdShowError instead of propagating. If
        // it happens before reportImp, no impression is reported.
        try {
            closeView.setOnClickListener(v -> dismiss());
            // The controller gets the click area's touches as well as its clicks.
            controller.bindViewTouchListener(clickArea);
            clickArea.setOnClickListener(this::handleClick);
            volumeIcon.setVisibility(initialModel.hasVideo() ? View.VISIBLE : View.GONE);
            if (initialModel.hasVideo()) {
                // The slot's mute setting wins whenever it is non-null.
                mediaView.bindVolumeButton(volumeIcon, adSlot.isMute() == null ? initialModel.isMuted() : adSlot.isMute());
            }
            mediaView.showMedia(null);
            if (showListener != null) {
                showListener.onAdShow(contentView, ADType.H5);
            }
            // The impression is reported after the listener's onAdShow.
            reportImp(initialModel.impUrls, contentView);
        } catch (Exception e) {
            String errorMsg = ErrorFormatter.appendMessage(e, new StringBuilder("广告展示异常: "));
            AdLogger.error("插屏 onFailed");
            if (showListener != null) {
                showListener.onAdShowError(errorMsg);
            }
        }
    }

    /** Clicks within the controller's debounce are dropped; the rest are reported once and dispatched. */
    public final void handleClick(View view) {
        if (!ShellCompat.checkClickAllowed(controller)) {
            return;
        }
        if (showListener != null) {
            showListener.onAdClicked(contentView, ADType.H5);
        }
        TouchTracker tracker = ((AdInteractionController) controller).touchHandler;
        if (tracker != null) {
            // Marks the recorded touch as a tap, the interaction type of the click report.
            tracker.touchRecord.setInteractionType(ClickTouchBean.SLD_CLICK);
        }
        reportClick(initialModel.clickUrls, view, 0, 0, 0);
        runClickAction(null);
    }

    @Override
    public void onAdClosed() {
        // The media is released and set to null, so onHostPaused and onHostResumed do nothing
        // after a close.
        if (mediaView != null) {
            mediaView.release();
            mediaView = null;
        }
        // The close may come from the dialog's own dismissal, so it is only dismissed while it
        // still shows.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (showListener != null) {
            showListener.onAdClose();
        }
    }

    @Override
    public void onHostPaused() {
        if (mediaView != null && mediaView.videoView != null) {
            // The video is marked to resume unless it already completed.
            mediaView.playing = !mediaView.completed;
            mediaView.videoView.pause();
        }
    }

    @Override
    public void onHostResumed() {
        // Only a video marked at pause and not completed is resumed.
        if (mediaView != null && mediaView.videoView != null && mediaView.playing && !mediaView.completed) {
            LimoVideoPlayerView videoView = mediaView.videoView;
            videoView.resume();
            // If resume did not restart playback, play starts it.
            if (!videoView.isPlaying()) {
                videoView.play();
            }
            // The mark is cleared, so a later resume with no pause in between does nothing.
            mediaView.playing = false;
        }
    }
}
