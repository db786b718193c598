/*
 * Keeps a list of ProgressListener objects, guarded by `lock`, and sends the duration and progress
 * in whole seconds to each one. PlayerListenerAdapter sends completion, error and first-frame
 * events over the same list and lock. It also uses lastSecond to drop repeated seconds. A listener
 * that throws is logged, and the loop moves on to the next.
 */
package com.velmera.adx.hotfix;

import android.graphics.Bitmap;

import com.velmera.adx.util.media.LimoVideoPlayerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class VideoProgressDispatcher {
    /**
     * Starts at -1 so that the first progress update, second 0, differs and is passed on.
     */
    public int lastSecond = -1;
    public final Object lock = new Object();
    public final ArrayList<ProgressListener> listeners = new ArrayList<>();
    public final LimoVideoPlayerView player;

    public VideoProgressDispatcher(LimoVideoPlayerView limoVideoPlayerView) {
        this.player = limoVideoPlayerView;
    }

    /**
     * Each listener's onDuration is called inside its own try block, so one failure doesn't skip
     * the listeners after it.
     */
    public final void notifyDuration(int seconds) {
        synchronized (this.lock) {
            Iterator<ProgressListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                try {
                    it.next().onDuration(seconds);
                } catch (Throwable t) {
                    AdLogger.logWarning(t);
                }
            }
        }
    }

    /**
     * Receives only seconds that differ from the last one reported. The adapter filters them
     * before calling this.
     */
    public final void notifyProgress(int seconds) {
        synchronized (this.lock) {
            Iterator<ProgressListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                try {
                    it.next().onProgress(seconds);
                } catch (Throwable t) {
                    AdLogger.logWarning(t);
                }
            }
        }
    }

    public interface ProgressListener {
        void onCompletion();

        void onError(int what);

        void onFirstFrame(Bitmap bitmap);

        void onProgress(int seconds);

        void onDuration(int seconds);
    }
}
