/*
 * Counts whole seconds down on the main thread and reports each tick, and then the finish, to one
 * listener. While running is true and paused is false, the ticker runnable reposts itself every
 * second and subtracts the wall-clock seconds elapsed since lastTickMillis. The class has no start
 * method: the caller must set running, seed lastTickMillis and post ticker to handler.
 */
package com.velmera.adx.hotfix;

import android.os.Handler;
import android.os.Looper;

public final class CountdownTicker {

    public interface CountdownListener {
        void onTick(int remainingSeconds);
        void onFinish();
    }

    public final Handler handler = new Handler(Looper.getMainLooper());

    public int remainingSeconds;
    public boolean running = false;
    public boolean paused = false;
    public long lastTickMillis;

    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running || paused) {
                return;
            }
            long now = System.currentTimeMillis();
            long deltaMillis = now - lastTickMillis;
            // Elapsed time is floored to whole seconds. For example, 2500 ms subtracts 2 and moves
            // lastTickMillis to now, dropping the 500 ms remainder. Under 1000 ms nothing is
            // subtracted, but onTick still fires.
            if (deltaMillis >= 1000) {
                int seconds = (int) (deltaMillis / 1000);
                remainingSeconds = Math.max(0, remainingSeconds - seconds);
                lastTickMillis = now;
            }
            listener.onTick(remainingSeconds);
            // At zero, running is cleared and the runnable is not reposted.
            if (remainingSeconds <= 0) {
                running = false;
                listener.onFinish();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    public final CountdownListener listener;

    public CountdownTicker(int seconds, CountdownListener listener) {
        this.remainingSeconds = Math.max(0, seconds);
        this.listener = listener;
    }
}
