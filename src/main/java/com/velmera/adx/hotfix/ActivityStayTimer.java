/*
 * Watches one activity per load through lifecycle callbacks registered with ActivityUtils, and
 * reports through DetectCallback. The fired flag lets onNotDetected or onDetected run at most once
 * per load. A first resume with no earlier stop queues a delayed check that calls onNotDetected,
 * while a resume after a stop calls onDetected with the accumulated milliseconds. Pauses queue an
 * onAskDialog prompt. A report or a destroy schedules releaseInner after config.maxKeepTimeMs,
 * which unregisters the callbacks and sets fired, so nothing more reports until the next load.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;

import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches one activity per load and fires at most one callback. It calls onNotDetected on a
 * qualifying first resume, or onDetected when the user comes back after the activity was
 * stopped.
 */
public final class ActivityStayTimer implements JumpDetectStrategy {

    /**
     * Checked with compareAndSet, so only the first of the two reporting paths reports.
     * releaseInner sets it to true, and only load clears it.
     */
    public final AtomicBoolean      fired = new AtomicBoolean(false);
    public       DeepLinkConfig          config;
    public       DetectCallback     callback;
    public       Activity           activity;
    public       Runnable           timeoutTask;
    public       Utils.ActivityLifecycleCallbacks callbacks;

    /**
     * Runs from the post queued on a first resume. onActivityPaused clears isResumed, so a pause
     * within config.cancelTimeMs stops the report.
     */
    private void checkAndFire(AtomicBoolean isStopped, AtomicBoolean isResumed) {
        if (fired.get()) return;

        // 必须同时满足：
        // 1. Activity没有Stopped（用户没主动离开界面）
        // 2. Activity Resume（用户确实到了该界面）
        // 3. 没有触发过（只触发一次）
        if (!isStopped.get() && isResumed.get()) {
            if (fired.compareAndSet(false, true)) {
                callback.onNotDetected("e");
                scheduleTimeout();
            }
        }
    }

    @Override
    public void load(Activity activity, String deepUrl, DeepLinkConfig config, DetectCallback callback) {
        // Drops the callbacks and pending release of any earlier load first. releaseInner sets
        // fired to true, which is why fired is cleared after this call and not before.
        releaseInner();
        this.activity = activity;
        this.callback = callback;
        this.config = config;
        fired.set(false);
        // Index 0 holds the start of the current interval, set on stop and again on return. Index
        // 1 holds the accumulated total. It is an array so the anonymous callbacks can change it.
        final long[] stayMillis = {System.currentTimeMillis(), 0};
        AtomicBoolean isStopped = new AtomicBoolean(false);
        AtomicBoolean isResumed = new AtomicBoolean(false);
        // A single Runnable instance is reused for every first-resume post in this load.
        Runnable checkRunnable = () -> checkAndFire(isStopped, isResumed);
        callbacks = new Utils.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // 如果之前是后台（已停止），现在回来了，记录重新进入的时间
                if (isStopped.get()) {
                    // Adds the time spent away to the total and restarts the interval. For
                    // example, a stop at 1000 and a start at 4000 give a total of 3000 and a new
                    // start of 4000.
                    long now = System.currentTimeMillis();
                    stayMillis[1] += now - stayMillis[0];
                    // 更新开始时间为回来的时间
                    stayMillis[0] = now;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Marks the start of the away interval. isStopped stays true for the rest of this
                // load, so every later resume takes the onDetected branch.
                stayMillis[0] = System.currentTimeMillis();
                isStopped.set(true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isStopped.get()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Continuing the example, a resume at 4100 gives 100 + 3000 = 3100, which is
                    // stored back and passed to onDetected.
                    long totalStayMillis = currentTimeMillis - stayMillis[0];
                    totalStayMillis += stayMillis[1];
                    stayMillis[1] = totalStayMillis;
                    if (fired.compareAndSet(false, true)) {
                        callback.onDetected(totalStayMillis);
                        scheduleTimeout();
                    }
                } else {
                    // The delayed check finds isResumed still true only if no pause arrived before
                    // config.cancelTimeMs.
                    isResumed.set(true);
                    // 使用延迟检查，而不是立即检查，防止只是点击了几下又在没有达到产品预期立马跳到新页面了
                    ThreadBridge.runOnUiThreadDelayed("", checkRunnable, config.cancelTimeMs);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // 界面不在了，取消延迟触发中的加载任务
                isResumed.set(false);
                // Pause arrives before stop, so clearing the total here makes the next away
                // interval count from zero.
                stayMillis[1] = 0;
                // 到达了刷新时间，提醒用户是否刷新,用户提前跳转了，不触发这个
                ThreadBridge.runOnUiThreadDelayed("", () -> {
                    // Prompts only while the user has not left the activity and nothing has
                    // reported yet. Each pause queues its own prompt, so this can run more than
                    // once.
                    if (!isStopped.get() && !fired.get()) {
                        callback.onAskDialog();
                    }
                }, config.askDialogTimeMs);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroy reports nothing. It only queues the delayed release.
                scheduleTimeout();
            }
        };
        ActivityUtils.addActivityLifecycleCallbacks(activity, callbacks);
    }

    @Override
    public void release() {
        releaseInner();
    }

    /**
     * A non-null timeoutTask means a release is already pending, so repeated calls schedule it
     * only once.
     */
    public void scheduleTimeout() {
        if (null != timeoutTask) return;
        timeoutTask = this::releaseInner;
        // Uses the config from the latest load; a call before any load would find config null.
        ThreadBridge.runOnUiThreadDelayed("dc", timeoutTask, config.maxKeepTimeMs);
    }

    /**
     * Cancels any pending release and unregisters the callbacks. fired is set, so a check still
     * pending fires nothing; only load resets it.
     */
    public synchronized void releaseInner() {
        // Every exception is swallowed, so release never throws to the caller.
        try {
            if (null != timeoutTask) {
                ThreadBridge.getMainHandler().removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            if (null != activity && null != callbacks) {
                ActivityUtils.removeActivityLifecycleCallbacks(activity, callbacks);
            }
            activity = null;
            callbacks = null;
            fired.set(true);
        } catch (Exception ignore) {
        }
    }


}
