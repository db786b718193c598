package com.velmera.adx.ad;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.velmera.adx.util.media.LimoVideoPlayerView;

/**
 * Keeps LMAdMediaView's playing and completed flags in step with the player, and forwards
 * readiness and errors.
 */
public final class MediaVideoListener implements LimoVideoPlayerView.VideoPlayerListener {

    public final LMAdMediaView mediaView;

    public MediaVideoListener(LMAdMediaView mediaView) {
        this.mediaView = mediaView;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Readiness is signalled on prepare, not on the first frame.
        if (mediaView.listener != null) mediaView.listener.onReady();
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        mediaView.completed = false;
        mediaView.playing = true;
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onStop(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaView.completed = true;
        mediaView.playing = false;
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
        // An error is treated like the end of playback. Only the extra code is forwarded; the what
        // code is dropped.
        mediaView.completed = true;
        mediaView.playing = false;
        if (mediaView.listener != null) mediaView.listener.onError(String.valueOf(extra));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onProgressUpdate(MediaPlayer mediaPlayer, int position, int duration) {
    }

    @Override
    public void firstFrameBitmap(Bitmap bitmap) {
    }
}
