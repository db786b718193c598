package com.velmera.adx.hotfix;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;

import com.velmera.adx.util.media.LimoVideoPlayerView;

/**
 * Keeps a NativeVideoView's flags in step with its player and forwards the events to the video
 * listener of the interaction the view's media listener holds.
 */
public final class VideoPlayerCallback implements LimoVideoPlayerView.VideoPlayerListener {

    public final NativeVideoView videoView;

    public VideoPlayerCallback(NativeVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * The listener is looked up on every event, so a media listener set after this callback was
     * built is still used. It is null when the view's media listener is not an
     * InteractionMediaListener or holds no video listener.
     */
    private NativeAdInteraction.VideoPlaybackListener listener() {
        VideoMediaListener provider = videoView.mediaListener;
        return provider instanceof InteractionMediaListener ? ((InteractionMediaListener) provider).delegate.videoListener : null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.prepared = true;
        // onProgressUpdate also refreshes the duration.
        videoView.duration = mediaPlayer.getDuration();
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        // The flag is cleared on start, so a replay after completion is no longer marked
        // completed.
        videoView.completed = false;
        NativeAdInteraction.VideoPlaybackListener l = listener();
        if (l != null) l.onVideoStart();
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        NativeAdInteraction.VideoPlaybackListener l = listener();
        if (l != null) l.onVideoPause();
    }

    @Override
    public void onStop(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoView.completed = true;
        NativeAdInteraction.VideoPlaybackListener l = listener();
        if (l != null) l.onVideoComplete();
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
        videoView.hasError = true;
        // statusView may be null. The error flag is set either way.
        if (videoView.statusView != null) {
            videoView.statusView.setVisibility(View.VISIBLE);
        }
        NativeAdInteraction.VideoPlaybackListener l = listener();
        // extra is passed as text in the message argument.
        if (l != null) l.onVideoError(what, String.valueOf(extra));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onProgressUpdate(MediaPlayer mediaPlayer, int position, int duration) {
        videoView.duration = duration;
        NativeAdInteraction.VideoPlaybackListener l = listener();
        if (l != null) l.onVideoProgress(position, duration);
    }

    @Override
    public void firstFrameBitmap(Bitmap bitmap) {
    }
}
