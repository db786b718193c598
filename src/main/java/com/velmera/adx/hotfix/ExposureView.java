/*
 * A frame layout that reports one impression once enough of its area is on screen. While the
 * window has focus and the view is shown, polling is set and exposureTask reruns every intervalMs,
 * comparing the globally visible rectangle to the view's full size against visibleThreshold.
 * Attach, gaining focus and becoming visible start polling if it is not already running. Detach,
 * losing focus and losing visibility clear the flag and remove the pending task. exposureCount
 * limits onImpression to the first qualifying pass, and nothing in this class resets it.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ExposureView extends FrameLayout {

    /**
     * The delay in milliseconds between visibility checks while polling.
     */
    public final long intervalMs = 120;
    /**
     * The minimum fraction of the view's area that must be visible, from 0 to 1.
     */
    public float visibleThreshold = 0.2f;
    public ExposureListener exposureListener;
    public int exposureCount = 0;
    /**
     * Set only by the starters below and cleared by the stoppers, so at most one poll loop is
     * queued at a time.
     */
    public final AtomicBoolean polling = new AtomicBoolean(false);

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The polling flag keeps this delayed start from running a second poll loop when a focus
        // or visibility change already started one; it starts none unless the window has focus
        // and the view is shown, which also holds it back once the view is detached.
        int delay = 50;
        postDelayed(() -> {
            if (!polling.get() && hasWindowFocus() && isShown()) {
                polling.set(true);
                post(exposureTask);
            }
        }, delay);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared before removal, so a task that is already running does not repost
        // itself in its finally block.
        polling.set(false);
        removeCallbacks(exposureTask);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Polling needs both window focus and the view being shown. Losing either one stops it.
        boolean isVisible = hasWindowFocus && isShown();
        try {
            if (isVisible) {
                if (!polling.get()) {
                    polling.set(true);
                    post(exposureTask);
                }
            } else {
                polling.set(false);
                removeCallbacks(exposureTask);
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Uses the new window visibility together with focus, rather than isShown, to decide
        // whether to poll.
        boolean isVisible = visibility == View.VISIBLE && hasWindowFocus();
        try {
            if (isVisible) {
                if (!polling.get()) {
                    polling.set(true);
                    post(exposureTask);
                }
            } else {
                polling.set(false);
                removeCallbacks(exposureTask);
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }

    public ExposureView(Context context) {
        super(context);
    }

    public void setExposureListener(ExposureListener listener) {
        this.exposureListener = listener;
    }

    public void setVisibleThreshold(float threshold) {
        // Clamps the value to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
        this.visibleThreshold = Math.max(0f, Math.min(1f, threshold));
    }

    public final Runnable exposureTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isShown()) {
                    return;
                }
                Rect r = new Rect();
                // Returns false when no part of the view is on screen. The finally block still
                // reposts, so the loop goes on.
                if (!getGlobalVisibleRect(r)) {
                    return;
                }
                // For example, a 100x200 view with 100x50 visible gives 5000 / 20000 = 0.25, which
                // meets the default 0.2.
                float visibleArea = r.width() * r.height();
                float total = getWidth() * getHeight();
                // A zero-sized view is skipped rather than divided by.
                if (total <= 0f) return;
                float ratio = visibleArea / total;
                if (ratio >= visibleThreshold) {
                    if (exposureCount <= 0) {
                        exposureCount = exposureCount + 1;
                        if (exposureListener != null) {
                            exposureListener.onImpression();
                        }
                    }
                }
            } catch (Exception e) {
                AdLogger.logException(e);
            } finally {
                // Reposts only while polling, so the early returns above still keep the loop
                // alive.
                if (polling.get()) {
                    postDelayed(this, intervalMs);
                }
            }
        }
    };
    public interface ExposureListener {
        void onImpression();
    }
}
