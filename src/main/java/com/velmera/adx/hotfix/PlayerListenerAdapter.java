/*
 * Passes the video player's callbacks on to a VideoProgressDispatcher. Completion, error and
 * first-frame events go to every registered ProgressListener while the dispatcher's lock is held.
 * Playback position is reduced to whole seconds and passed on only when the second changes.
 * Prepared reports the duration in whole seconds. Start, pause, stop and buffering updates are
 * ignored. A listener that throws is logged, and the remaining listeners are still called.
 */
package com.velmera.adx.hotfix;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.velmera.adx.util.media.LimoVideoPlayerView;

public final class PlayerListenerAdapter implements LimoVideoPlayerView.VideoPlayerListener {
    public final VideoProgressDispatcher progressDispatcher;

    public PlayerListenerAdapter(VideoProgressDispatcher videoProgressDispatcher) {
        this.progressDispatcher = videoProgressDispatcher;
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onStart(MediaPlayer mediaPlayer) {
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onPause(MediaPlayer mediaPlayer) {
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onStop(MediaPlayer mediaPlayer) {
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        VideoProgressDispatcher dispatcher = this.progressDispatcher;
        // Takes the same lock as the dispatcher's notify methods, so the list is walked under the
        // lock that guards it.
        synchronized (dispatcher.lock) {
            for (VideoProgressDispatcher.ProgressListener listener : dispatcher.listeners) {
                try {
                    listener.onCompletion();
                } catch (Throwable t) {
                    AdLogger.logWarning(t);
                }
            }
        }
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onError(MediaPlayer mediaPlayer, int what, int extra) {
        VideoProgressDispatcher dispatcher = this.progressDispatcher;
        synchronized (dispatcher.lock) {
            for (VideoProgressDispatcher.ProgressListener listener : dispatcher.listeners) {
                try {
                    // Only the error code reaches listeners. The extra value is dropped.
                    listener.onError(what);
                } catch (Throwable t) {
                    AdLogger.logWarning(t);
                }
            }
        }
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onProgressUpdate(MediaPlayer mediaPlayer, int position, int duration) {
        try {
            // A position of 2500 ms gives second 2, and a position of zero or below gives 0.
            int second = position > 0 ? position / 1000 : 0;
            VideoProgressDispatcher dispatcher = this.progressDispatcher;
            // only notify once per elapsed second
            if (second != dispatcher.lastSecond) {
                dispatcher.lastSecond = second;
                dispatcher.notifyProgress(second);
            }
        } catch (Throwable t) {
            AdLogger.logWarning(t);
        }
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // A duration of 15,400 ms is reported as 15. A null player or a non-positive duration
            // is reported as 0.
            this.progressDispatcher.notifyDuration((mediaPlayer == null || mediaPlayer.getDuration() <= 0) ? 0 : mediaPlayer.getDuration() / 1000);
        } catch (Exception e) {
            AdLogger.logWarn("RewardVideoController", "onPrepared parse duration", e);
        }
    }

    @Override // com.velmera.adx.util.media.LimoVideoPlayerView.VideoPlayerListener
    public final void firstFrameBitmap(Bitmap bitmap) {
        VideoProgressDispatcher dispatcher = this.progressDispatcher;
        synchronized (dispatcher.lock) {
            for (VideoProgressDispatcher.ProgressListener listener : dispatcher.listeners) {
                try {
                    listener.onFirstFrame(bitmap);
                } catch (Throwable t) {
                    AdLogger.logWarning(t);
                }
            }
        }
    }
}
