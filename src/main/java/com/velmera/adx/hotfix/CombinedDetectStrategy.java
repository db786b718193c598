package com.velmera.adx.hotfix;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs two strategies on the same request and reports a single outcome for the pair.
 */
public final class CombinedDetectStrategy implements JumpDetectStrategy {
    /**
     * Reset at each load, so one instance can serve successive jumps.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Counts onNotDetected calls; 2 means both strategies failed.
     */
    public final AtomicInteger failureCount = new AtomicInteger(0);
    public final PollingDetectStrategy pollingStrategy = new PollingDetectStrategy();
    public final ActivityStayTimer stayTimer = new ActivityStayTimer();

    @Override
    public final void release() {
        this.pollingStrategy.release();
        // Both are released, whichever is still running; this also runs from inside the callbacks.
        this.stayTimer.release();
    }

    @Override
    public final void load(Activity activity, String deepUrl, DeepLinkConfig config, final JumpDetectStrategy.DetectCallback callback) {
        // The state is reset before either strategy starts, since a strategy may call back before
        // load() returns.
        this.completed.set(false);
        this.failureCount.set(0);
        // the first success wins; an error is reported only after both strategies failed
        JumpDetectStrategy.DetectCallback innerCallback = new JumpDetectStrategy.DetectCallback() {
            @Override
            public final void onDetected(long millis) {
                // compareAndSet lets exactly one outcome through. The first success also stops the
                // other strategy.
                if (CombinedDetectStrategy.this.completed.compareAndSet(false, true)) {
                    CombinedDetectStrategy.this.release();
                    // The other strategy is released before the caller hears the outcome.
                    callback.onDetected(millis);
                }
            }

            @Override
            public final void onNotDetected(String message) {
                // The threshold of 2 matches the two strategies started below. The error passed on is
                // the message of whichever failure arrives last.
                if (CombinedDetectStrategy.this.failureCount.incrementAndGet() >= 2 && CombinedDetectStrategy.this.completed.compareAndSet(false, true)) {
                    CombinedDetectStrategy.this.release();
                    callback.onNotDetected(message);
                }
            }

            @Override
            public final void onAskDialog() {
                // Once an outcome has been delivered, dialog prompts are dropped.
                if (CombinedDetectStrategy.this.completed.get()) {
                    return;
                }
                // Prompts before an outcome pass through, possibly once from each strategy.
                callback.onAskDialog();
            }
        };
        this.pollingStrategy.load(activity, deepUrl, config, innerCallback);
        this.stayTimer.load(activity, deepUrl, config, innerCallback);
    }
}
