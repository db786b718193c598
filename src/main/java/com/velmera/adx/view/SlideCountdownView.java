package com.velmera.adx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.adx.util.Dips;
import com.velmera.adx.util.StringUtils;

/**
 * Auto-jump countdown bar: shows the ad's icon and title with the seconds left, then calls back
 * once. ShellCompat finds show, pause and resume by reflection, so they stay public.
 */
public class SlideCountdownView extends LinearLayout {

    public interface CountDownCallback {
        void onCountDownFinish();
    }

    public final AxImageView iconView;
    public final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownCallback callback;
    private String title = "";
    private long remainingMs;
    private boolean running;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Each tick takes off one second. After show with 3000 ms, the bar reads 3s, 2s, 1s
            // and calls back on the third tick.
            remainingMs -= 1000;
            if (remainingMs <= 0) {
                running = false;
                // The callback is cleared before it runs, so it fires at most once, even if it
                // calls show or hide.
                CountDownCallback cb = callback;
                callback = null;
                if (cb != null) {
                    cb.onCountDownFinish();
                }
                return;
            }
            updateText();
            handler.postDelayed(this, 1000);
        }
    };

    public SlideCountdownView(Context context) {
        this(context, null);
    }

    public SlideCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = Dips.dipsToIntPixels(24);
        iconView = new AxImageView(context);
        addView(iconView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setPadding(Dips.dipsToIntPixels(8), 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * Counts durationMs down in whole seconds; the bar is visible only when showFlag is 1.
     */
    public void show(String icon, String title, int durationMs, int showFlag, CountDownCallback cb) {
        // Drops any pending tick, so a repeated show does not count down twice as fast.
        handler.removeCallbacks(ticker);
        this.title = title == null ? "" : title;
        this.callback = cb;
        this.remainingMs = durationMs;
        this.running = true;
        if (!StringUtils.isEmpty(icon)) {
            iconView.displayImage(icon);
        }
        updateText();
        setVisibility(showFlag == 1 ? VISIBLE : GONE);
        // Durations of 1000 ms or less finish on the first tick.
        handler.postDelayed(ticker, 1000);
    }

    public void pause() {
        // Leaves running set, so resume can restart the countdown.
        handler.removeCallbacks(ticker);
    }

    public void resume() {
        if (running) {
            // The tick restarts a full second from now, so the part of the second spent before the
            // pause is not counted.
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, 1000);
        }
    }

    /** Stops the countdown without calling back. */
    public void hide() {
        running = false;
        callback = null;
        handler.removeCallbacks(ticker);
        setVisibility(GONE);
    }

    private void updateText() {
        // Rounds up: 2500 ms shows as 3s.
        textView.setText(title + "  " + (remainingMs + 999) / 1000 + "s");
    }
}
