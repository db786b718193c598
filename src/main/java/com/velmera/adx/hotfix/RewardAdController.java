package com.velmera.adx.hotfix;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmera.adx.enums.AdTemplateEnum;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.VideoBean;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.util.media.LimoVideoPlayerView;
import com.velmera.adx.view.AxImageView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controller of the reward player (log tag "RewardVideoController"). It plays the ad's video, or
 * shows its image for IMAGE_SECONDS, counts the seconds down to the reward, reports impression and
 * clicks through an AdInteractionController and passes the events to its RewardAdListener.
 * <p>
 * The AdViewController steps, as the player Activity and RewardDecoratorForDL call them: render()
 * fills the views and start() starts the ad; onHostStopped() and onHostResumed() follow the host going to the
 * background and coming back; pause() and release() stop the countdown while something covers the
 * ad and refresh() goes on; setCountdown(n) shows n seconds left, and from 0 on the close button;
 * complete() ends the ad: reward once, complete button; onDestroy() closes it.
 */
public final class RewardAdController extends AdViewControllerImpl implements VideoProgressDispatcher.ProgressListener {

    /** How long an ad without a video is shown before it is rewarded. */
    public static final int IMAGE_SECONDS = 15;

    public final AdHostContext host;
    public final AxNativeModel model;
    public final VideoBean video;
    public final RewardAdListener rewardListener;
    /** Impression and click reports, touch data and the click's jump. */
    public final AdInteractionController clicks;

    public LimoVideoPlayerView player;
    public CountdownTicker imageTicker;
    public TextView countdownView;
    public View closeButton;
    public View completeLayout;
    /** The video's first frame, the background of RewardDecoratorForDL's popup. */
    public Bitmap coverBitmap;
    /** Set while the ad may not be closed before its reward (RewardDecoratorForDL: !allowDismiss). */
    public boolean isReleased;
    /** Set once the reward is given; the ad is over then. */
    public final AtomicBoolean rewardFired = new AtomicBoolean(false);
    /** Set while the exit dialog is up; the countdown stays stopped. */
    public boolean dialogShown;
    /** Cleared while the exit dialog is up: played seconds are then not passed on. */
    public boolean reporting = true;
    public boolean running;
    public int duration;
    public int second;

    public RewardAdController(AdHostContext host, VideoBean video, RewardAdListener rewardListener) {
        super((ViewGroup) host.rootView);
        this.host = host;
        this.model = host.nativeModel;
        this.video = video;
        this.rewardListener = rewardListener;
        this.clicks = new AdInteractionController(host.activity, model);
        // Falls back to IMAGE_SECONDS without a video or with duration 0 or below; onDuration may
        // replace it later.
        this.duration = video != null && video.duration > 0 ? video.duration : IMAGE_SECONDS;
    }

    private View find(String id) {
        return host.rootView.findViewById(ResUtils.getId(host.activity, id));
    }

    /** Fills the card and binds the clicks of its button and of the complete button. */
    @Override
    public void render() {
        countdownView = (TextView) find("lm_reward_countdown");
        closeButton = find("lm_reward_close");
        completeLayout = find("lm_reward_complete_button_layout");
        TextView title = (TextView) find("lm_reward_card_title");
        title.setText(model.adTitle);
        View cardButton = find("lm_reward_card_button");
        for (View v : new View[]{cardButton, completeLayout}) {
            attachView(v);
            // Both buttons open the ad's target.
            v.setOnClickListener(view -> handleClick(true));
        }
        closeButton.setOnClickListener(v -> requestClose());
        // Shows the full time before start, e.g. "15s" for an image ad.
        setCountdown(duration);
    }

    /** Starts the ad: impression, then the video or the image countdown. */
    @Override
    public void start() {
        // The impression is reported before the media starts.
        clicks.reportImp(model.impUrls, host.view);
        rewardListener.onAdShow();
        if (video != null && !StringUtils.isEmpty(video.videoUrl)) {
            player = (LimoVideoPlayerView) find("lm_reward_video_view");
            VideoProgressDispatcher dispatcher = new VideoProgressDispatcher(player);
            // The dispatcher's listener list is guarded by its lock.
            synchronized (dispatcher.lock) {
                dispatcher.listeners.add(this);
            }
            player.setVideoCache(VideoCacheManager.getCache(host.activity));
            player.setVideoPlayerListener(new PlayerListenerAdapter(dispatcher));
            player.setMuted(video.isMute);
            player.setDataSource(Uri.parse(video.videoUrl), 0);
        } else {
            AxImageView image = (AxImageView) find("lm_reward_image_view");
            image.setVisibility(View.VISIBLE);
            if (model.imgInfos != null && !model.imgInfos.isEmpty()) {
                image.displayImage(model.imgInfos.get(0).url);
            }
            imageTicker = new CountdownTicker(duration, new CountdownTicker.CountdownListener() {
                @Override
                public void onTick(int remainingSeconds) {
                    // Turns the time left into time played: duration 15 and 10 left give
                    // onProgress(5).
                    onProgress(duration - remainingSeconds);
                }

                @Override
                public void onFinish() {
                    onCompletion();
                }
            });
        }
        startTimer();
    }

    /** Goes on with the video or the image countdown unless the ad is over. */
    public void startTimer() {
        // running blocks a double start; rewardFired keeps the countdown from restarting after the
        // reward.
        if (running || rewardFired.get()) {
            return;
        }
        running = true;
        if (player != null) {
            player.play();
        } else if (imageTicker != null) {
            // Sets the ticker state by hand and posts its runnable; stopTimer undoes this by
            // removing that runnable.
            imageTicker.running = true;
            imageTicker.paused = false;
            imageTicker.lastTickMillis = System.currentTimeMillis();
            imageTicker.handler.post(imageTicker.ticker);
        }
    }

    public void stopTimer() {
        // A no-op when not running, so pause, release and onHostStopped may repeat.
        if (!running) {
            return;
        }
        running = false;
        if (player != null) {
            player.pause();
        } else if (imageTicker != null) {
            imageTicker.paused = true;
            imageTicker.handler.removeCallbacks(imageTicker.ticker);
        }
    }

    public void resumeReport() {
        reporting = true;
    }

    /** The host went to the background. */
    @Override
    public void onHostStopped() {
        stopTimer();
    }

    /** The host is in front again. */
    @Override
    public void onHostResumed() {
        // While the exit dialog is up the countdown stays stopped even when the host returns.
        if (!dialogShown) {
            startTimer();
        }
    }

    @Override
    public void pause() {
        stopTimer();
    }

    @Override
    public void release() {
        stopTimer();
    }

    @Override
    public void refresh() {
        if (!dialogShown) {
            startTimer();
        }
    }

    /** Touches on the view feed the touch data of the click report. */
    @Override
    public void attachView(View view) {
        clicks.bindViewTouchListener(view);
    }

    /** Shows or hides the ad's own view; popups in the container stay as they are. */
    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE keeps the view's space in the layout.
        host.view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setCountdown(int seconds) {
        // Zero or below hides the countdown and shows the close button; nothing here hides the
        // close button again.
        if (seconds > 0) {
            countdownView.setText(seconds + "s");
        } else {
            countdownView.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A click on the ad. Returns false when the ad takes no clicks; otherwise reports the click
     * and, when jump is set, opens the ad's target. A download-reward ad leaves its download to
     * RewardDownloadController.
     */
    @Override
    public boolean handleClick(boolean jump) {
        // Reported even when clicks are not allowed and false is returned.
        rewardListener.onAdClicked();
        if (!model.isClickAllowed()) {
            return false;
        }
        clicks.reportClick(model.clickUrls, host.view);
        // Either condition marks a download-reward ad.
        boolean downloadReward = model.landingPageType == 3
                || StringUtils.equals(model.template_id, AdTemplateEnum.REWARD_DOWNLOAD.getTemplateId());
        if (jump && !downloadReward) {
            clicks.runClickAction();
        }
        return true;
    }

    /** Ends the ad: the reward once, the complete button and the close button. */
    @Override
    public void complete() {
        stopTimer();
        // compareAndSet gives the reward once, even when complete runs again.
        if (rewardFired.compareAndSet(false, true)) {
            rewardListener.onRewardArrived(true);
        }
        completeLayout.setVisibility(View.VISIBLE);
        setCountdown(0);
    }

    /**
     * Close button and back key: once rewarded the host closes; before that the exit dialog asks,
     * unless the ad may not be closed yet.
     */
    public void requestClose() {
        if (rewardFired.get()) {
            host.activity.finish();
            return;
        }
        // isReleased blocks closing before the reward; dialogShown keeps a second dialog from
        // opening.
        if (isReleased || dialogShown) {
            return;
        }
        // Only a running ad is stopped and muted; wasRunning goes to the handler.
        boolean wasRunning = running;
        if (wasRunning) {
            stopTimer();
            reporting = false;
        }
        dialogShown = true;
        // Time left is duration - second: 30 seconds with 12 played shows 18.
        new RewardExitDialog(host.activity, duration - second, new RewardExitHandler(this, wasRunning, host)).show();
    }

    @Override
    public void onDestroy() {
        // onAdClose is called on every destroy, rewarded or not.
        stopTimer();
        if (player != null) {
            player.release();
        }
        clicks.onViewDestroy();
        rewardListener.onAdClose();
    }

    @Override
    public void onProgress(int seconds) {
        // While reporting is off, second is not updated either.
        if (!reporting) {
            return;
        }
        second = seconds;
        // At or past the end the text is left; complete() hides it.
        if (duration - seconds > 0) {
            countdownView.setText((duration - seconds) + "s");
        }
        if (listener != null) {
            listener.onRewardVideoSecond(seconds);
        }
    }

    @Override
    public void onDuration(int seconds) {
        // Zero or below is ignored, keeping the fallback duration.
        if (seconds > 0) {
            duration = seconds;
        }
    }

    /** Played to the end: the reward; the listener hears the last second after it. */
    @Override
    public void onCompletion() {
        // The reward comes before the last second is reported.
        complete();
        if (listener != null) {
            listener.onRewardVideoSecond(duration);
        }
    }

    @Override
    public void onError(int what) {
        rewardListener.onVideoError(what, "video play error " + what);
        // The close button appears, but the countdown and the reward are left as they are.
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFirstFrame(Bitmap bitmap) {
        coverBitmap = bitmap;
    }
}
