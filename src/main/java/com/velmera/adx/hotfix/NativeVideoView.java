package com.velmera.adx.hotfix;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.media.LimoVideoPlayerView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The media view of a native video ad: the player under a cover that stays until the video starts,
 * and a status line shown when playback fails. A load that waits for the window runs on attach.
 */
public final class NativeVideoView extends FrameLayout {

    public String videoUrl;
    public boolean muted;
    public boolean pendingLoad;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public boolean prepared;
    public boolean completed;
    public boolean hasError;
    public long duration;
    public View statusView;
    public LimoVideoPlayerView playerView;
    public View coverView;
    public VideoMediaListener mediaListener;

    public NativeVideoView(Context context) {
        super(context);
        ResUtils.inflate(context, "lm_view_native_video", this);
        playerView = findViewById(ResUtils.getId(context, "lm_native_video_player"));
        coverView = findViewById(ResUtils.getId(context, "lm_native_video_cover"));
        statusView = findViewById(ResUtils.getId(context, "lm_native_video_status"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A load asked for before attach runs here once. Clearing pendingLoad stops a re-attach
        // from loading again.
        if (pendingLoad && playerView != null && videoUrl != null) {
            // Mute and the listener are set before the source.
            playerView.setMuted(muted);
            playerView.setVideoPlayerListener(new VideoPlayerCallback(this));
            // The source is the URL that VideoCacheManager gives for videoUrl.
            playerView.setDataSource(Uri.parse(VideoCacheManager.getInstance(getContext()).getCacheUrl(videoUrl)), 0);
            pendingLoad = false;
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // With no player the value is only kept, and onAttachedToWindow applies it later.
        if (playerView != null) {
            playerView.setMuted(muted);
        }
    }

    /** The video's length in ms, known once the player is prepared; 0 before. */
    public long getDuration() {
        return duration;
    }

    public void setMediaListener(VideoMediaListener listener) {
        this.mediaListener = listener;
    }
}
