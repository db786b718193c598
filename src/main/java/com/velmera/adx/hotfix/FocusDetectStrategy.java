package com.velmera.adx.hotfix;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.velmera.adx.sdk.bridge.ThreadBridge;

/**
 * Detect strategy type 2: watches the window focus of the launching activity. The jump counts as
 * made when the window loses focus and later gets it back, and the time away is reported. A window
 * that keeps its focus for cancelTimeMs ms means the app did not open ("e").
 */
public final class FocusDetectStrategy implements JumpDetectStrategy {
    public Activity activity;
    public ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    public Runnable checkTask;
    public volatile boolean fired;

    @Override
    public void load(Activity activity, String deepUrl, DeepLinkConfig config, DetectCallback callback) {
        this.activity = activity;
        final long[] lostAt = {0};
        focusListener = hasFocus -> {
            if (!hasFocus) {
                lostAt[0] = System.currentTimeMillis();
            } else if (lostAt[0] > 0 && !fired) {
                fired = true;
                callback.onDetected(System.currentTimeMillis() - lostAt[0]);
                release();
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        checkTask = () -> {
            if (!fired && lostAt[0] == 0) {
                fired = true;
                callback.onNotDetected("e");
                release();
            }
        };
        ThreadBridge.runOnUiThreadDelayed("", checkTask, config.cancelTimeMs);
    }

    @Override
    public synchronized void release() {
        if (checkTask != null) {
            ThreadBridge.getMainHandler().removeCallbacks(checkTask);
            checkTask = null;
        }
        if (activity != null && focusListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        activity = null;
        focusListener = null;
    }
}
