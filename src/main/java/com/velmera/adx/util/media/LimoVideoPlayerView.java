package com.velmera.adx.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.VideoCacheProxy;

/**
 * Video player view: a MediaPlayer drawing on a TextureView. http(s) sources go through the
 * video cache proxy when one is set.
 */
public class LimoVideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Player events, on the main thread. Positions and durations are in milliseconds.
     */
    public interface VideoPlayerListener {
        void onPrepared(MediaPlayer mp);

        void onStart(MediaPlayer mp);

        void onPause(MediaPlayer mp);

        void onStop(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onError(MediaPlayer mp, int what, int extra);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onProgressUpdate(MediaPlayer mp, int positionMs, int durationMs);

        void firstFrameBitmap(Bitmap bitmap);
    }

    private static final int PROGRESS_INTERVAL_MS = 500;

    public final TextureView textureView;
    /**
     * Bound to the main looper, so the progress ticker runs on the main thread whatever thread
     * builds the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Surface surface;
    private VideoPlayerListener listener;
    private VideoCacheProxy videoCache;
    private Uri source;
    private int startPositionMs;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean muted;
    private boolean firstFrameSent;

    /**
     * Reports progress every 500 ms while playing. It reposts itself while a player exists, and
     * every stop path removes it.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && listener != null) {
                listener.onProgressUpdate(player, player.getCurrentPosition(), player.getDuration());
            }
            if (player != null) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public LimoVideoPlayerView(Context context) {
        this(context, null);
    }

    public LimoVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoCache(VideoCacheProxy cache) {
        this.videoCache = cache;
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any current source; playback starts at startPositionMs on play().
     */
    public void setDataSource(Uri uri, int startPositionMs) {
        // A null uri is kept as the source, and open() then does nothing.
        String scheme = uri == null ? null : uri.getScheme();
        if (videoCache != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            // Only http and https go through the proxy. Other schemes, such as file or content,
            // play directly.
            uri = Uri.parse(videoCache.getUrl(true, uri.toString()));
        }
        // The old player is released, and the listener gets onStop, before the new source is kept,
        // so the next play() opens a fresh player.
        releasePlayer();
        this.source = uri;
        this.startPositionMs = startPositionMs;
    }

    public void play() {
        playWhenReady = true;
        // With no player, open() is called and the prepared callback starts playback. While a
        // player is still preparing, nothing is done here.
        if (player == null) {
            open();
        } else if (prepared && !player.isPlaying()) {
            start();
        }
    }

    public void pause() {
        // Cleared so a preparation that finishes later does not start playback.
        playWhenReady = false;
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTicker);
            if (listener != null) {
                listener.onPause(player);
            }
        }
    }

    public void resume() {
        playWhenReady = true;
        // Unlike play(), this never opens a player, so after setDataSource or release it does
        // nothing.
        if (prepared && player != null && !player.isPlaying()) {
            start();
        }
    }

    public boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some states. Such states count as
        // not playing.
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        releasePlayer();
        // The listener is cleared only after releasePlayer, so onStop still reaches it.
        listener = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void open() {
        if (source == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        // Reset for each new player, so the first-frame bitmap is sent once per player.
        prepared = false;
        firstFrameSent = false;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (startPositionMs > 0) {
                p.seekTo(startPositionMs);
            }
            if (listener != null) {
                listener.onPrepared(p);
            }
            // Starts here when play() came before preparation finished.
            if (playWhenReady) {
                start();
            }
        });
        mp.setOnCompletionListener(p -> {
            handler.removeCallbacks(progressTicker);
            if (listener != null) {
                listener.onCompletion(p);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            handler.removeCallbacks(progressTicker);
            if (listener != null) {
                listener.onError(p, what, extra);
            }
            // Returning true marks the error handled, so MediaPlayer does not call the completion
            // listener afterwards.
            return true;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (listener != null) {
                listener.onBufferingUpdate(p, percent);
            }
        });
        try {
            mp.setDataSource(getContext(), source);
            // The surface may not exist yet. onSurfaceTextureAvailable attaches it when it
            // appears.
            if (surface != null) {
                mp.setSurface(surface);
            }
            // player is already mp here, so the stored mute state applies to the new player.
            setMuted(muted);
            mp.prepareAsync();
        } catch (Exception e) {
            AdLogger.logWarning("video open failed", e);
            if (listener != null) {
                listener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void start() {
        player.start();
        // Removing before posting keeps a single ticker chain when start runs more than once.
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
        if (listener != null) {
            listener.onStart(player);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTicker);
        MediaPlayer mp = player;
        if (mp == null) {
            return;
        }
        // Cleared before onStop, so isPlaying() is false inside the callback. The player handed to
        // onStop is released right after it returns.
        player = null;
        prepared = false;
        if (listener != null) {
            listener.onStop(mp);
        }
        try {
            mp.release();
        } catch (Exception e) {
            AdLogger.logWarning("video release failed", e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface wraps each new texture. A player already open is switched to it.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached before the surface is released, so it never draws into a
            // released surface.
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Only the first frame after each open is captured.
        if (!firstFrameSent && player != null) {
            firstFrameSent = true;
            if (listener != null) {
                listener.firstFrameBitmap(textureView.getBitmap());
            }
        }
    }
}
