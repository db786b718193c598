package com.velmera.adx.hotfix;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.VideoBean;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.view.ShakeHandView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One loaded self-rendered native ad: its model, the controller that reports impression and click
 * once, and the click, auto-jump, shake and video state of the views the host binds to it.
 */
public final class NativeAdInteraction {

    /** Video events of the native ad's player. */
    public interface VideoPlaybackListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoProgress(int currentPosition, int duration);

        void onVideoError(int errorCode, String message);

        void onVideoComplete();
    }

    /** The ad's video material. */
    public static final class VideoController {
        public final VideoBean videoBean;

        public VideoController(VideoBean videoBean) {
            this.videoBean = videoBean;
        }
    }

    public AxNativeModel model;
    public AdInteractionController controller;
    // Loader-side reports of show, click and close
    public final AdInteractionListener adEventListener;
    // The adapter's listener, set when the host binds its views
    public AdInteractionListener clickListener;
    // Makes the impression one-shot per ad
    public final AtomicBoolean impressionDone = new AtomicBoolean(false);
    public boolean muted;
    public VideoController videoController;
    public NativeVideoView videoView;
    public VideoPlaybackListener videoListener;
    public ShakeRecognizer shakeDetector;
    public Runnable autoJumpTask;
    public View autoJumpView;

    public NativeAdInteraction(Context context, AxNativeModel model, AdInteractionListener adEventListener) {
        this.model = model;
        this.adEventListener = adEventListener;
        this.controller = new AdInteractionController(context, model);
        // Starts from the ad's own mute setting. NativeAdLoader overrides it with the slot's when
        // the slot has one.
        this.muted = model.isMuted();
        // Only video ads get a video controller; otherwise it stays null.
        if (model.hasVideo()) {
            this.videoController = new VideoController(model.videoInfo);
        }
    }

    public Boolean hasVideo() {
        return model.hasVideo();
    }

    /**
     * Whether the landing page type (target_type) is 3, an app download.
     */
    public boolean isDownloadAd() {
        return model.landingPageType == 3;
    }

    /**
     * A click on a bound view. sld is the interaction type of the touch macros (1 tap, 3 shake);
     * x, y and z are the shake's acceleration. After release nothing happens.
     */
    public void handleClick(View view, int sld, int x, int y, int z) {
        AdInteractionController c = this.controller;
        AxNativeModel m = c == null ? null : c.nativeModel;
        // A click is dropped when there is no controller or model, or when checkClickAllowed
        // rejects it.
        if (m == null || !ShellCompat.checkClickAllowed(c)) {
            return;
        }
        // Cancelling first stops a pending auto jump from firing a second click.
        cancelAutoJump();
        // The loader always sees the click, with code 1000 when it is not allowed. The host's
        // listener hears it only when it is allowed.
        adEventListener.onAdClicked();
        if (m.isClickAllowed() && clickListener != null) {
            clickListener.onAdClicked();
        }
        if (c.touchHandler != null) {
            c.touchHandler.touchRecord.setInteractionType(sld);
        }
        // Taps and auto jumps pass zeros here.
        c.setClickAcceleration(x, y, z);
        c.reportClick(m.clickUrls, view);
        c.runClickAction();
    }

    /**
     * After the first impression, an ad with at_j_s > 0 clicks itself once that many ms have
     * passed, unless the frequency guard blocks it.
     */
    public void scheduleAutoJump(ExposureView container) {
        // Nothing is scheduled when at_j_s is 0 or less, or when the frequency guard blocks it.
        if (model.autoJumpMs <= 0 || AutoJumpFreqGuard.isAutoJumpBlocked(model)) {
            return;
        }
        // The auto jump is recorded as shown before it is posted.
        AutoJumpFreqGuard.recordShown(model);
        autoJumpView = container;
        // The auto jump goes through handleClick as a tap, so the same checks and reports apply.
        autoJumpTask = () -> handleClick(container, ClickTouchBean.SLD_CLICK, 0, 0, 0);
        container.postDelayed(autoJumpTask, model.autoJumpMs);
    }

    /**
     * Lays a shake hint over the container; a shake after the impression (and its effective delay)
     * counts as a click of type 3.
     */
    public void addShakeView(ExposureView container) {
        Context context = container.getContext();
        View hint = ResUtils.inflate(context, "lm_view_intercept_animator_shake_hand", null);
        ShakeHandView shakeView = hint.findViewById(ResUtils.getId(context, "intercept_animator_shake_hand_view"));
        // The hint is centred over the container at its own size.
        container.addView(hint, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shakeDetector = new ShakeRecognizer();
        // The timing uses the model's effective delay and click debounce, measured from the
        // controller's impression time.
        shakeDetector.bind(shakeView, new ShakeRecognizer.ShakeTiming(model.shakeEffectiveDelay, model.shakeClickDebounce),
                controller::getImpressionTime,
                (x, y, z) -> handleClick(container, ClickTouchBean.SLD_SHAKE, x, y, z));
    }

    /** Stops auto jump, shake and video, and ends the controller; clicks do nothing afterwards. */
    public void release() {
        // The auto jump is cancelled first, so a posted click cannot run after release.
        cancelAutoJump();
        if (shakeDetector != null) {
            if (shakeDetector.shakeView != null) {
                shakeDetector.shakeView.stopShake();
            }
            shakeDetector.reset();
            // Set to null, so a second release skips the shake cleanup.
            shakeDetector = null;
        }
        NativeVideoView videoView = this.videoView;
        if (videoView != null && videoView.playerView != null) {
            videoView.playerView.release();
        }
        if (controller != null) {
            controller.onViewDestroy();
        }
    }

    private void cancelAutoJump() {
        // Both fields are cleared even when nothing was posted.
        if (autoJumpTask != null && autoJumpView != null) {
            autoJumpView.removeCallbacks(autoJumpTask);
        }
        autoJumpTask = null;
        autoJumpView = null;
    }
}
