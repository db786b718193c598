/*
 * Decides whether a deep-link jump left the app by polling ActivityManager on a Timer thread for
 * whether this app's process is in the foreground. Each tick either counts an unreadable state,
 * records a background reading, or ends detection, and outcomes are posted to the UI thread as
 * onDetected with an elapsed time or onNotDetected("t"). The started flag blocks a second load
 * until cancelTimer clears it, and fired stops a second outcome being delivered for the same load.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.velmera.adx.sdk.bridge.ThreadBridge;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class PollingDetectStrategy implements JumpDetectStrategy {

    public Timer timer;
    public TimerTask task;
    public Context context;
    public volatile boolean started = false;
    public volatile boolean fired = false;

    @Override
    public final void load(Activity activity, String deepUrl, DeepLinkConfig config, DetectCallback callback) {
        // A repeated load while polling is running is ignored; cancelTimer, reached through
        // release or the end of detection, clears started again.
        if (started) return;
        started = true;
        fired = false;
        context = activity.getApplicationContext();

        int maxDetectCount = config.pollingMaxCount;
        int detectIntervalMs = config.pollingIntervalMs;
        // Single-element arrays let the anonymous TimerTask update these counters across ticks.
        int[] currentCount = {0};
        boolean[] seenBackground = {false};

        timer = new Timer();

        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    Boolean isForeground = isInForeground();
                    // An unreadable state still uses up a tick, so maxDetectCount such ticks in a
                    // row end detection as a failure.
                    if (isForeground == null) {
                        currentCount[0]++;
                        if (currentCount[0] >= maxDetectCount && !fired) {
                            fired = true;
                            cancelTimer();
                            notifyFailure(callback);
                        }
                        return;
                    }
                    if (!isForeground) {
                        seenBackground[0] = true;
                    }
                    // With the count at the limit, a background reading on this tick still counts
                    // as success; a foreground reading means the jump is judged to have failed.
                    if (currentCount[0] >= maxDetectCount) {
                        if (fired) {
                            cancelTimer();
                            return;
                        }
                        fired = true;
                        cancelTimer();
                        if (seenBackground[0]) {
                            notifySuccess(callback, (long) currentCount[0] * detectIntervalMs);
                        } else {
                            notifyFailure(callback);
                        }
                        return;
                    }
                    // Elapsed time is estimated from the tick count: with a 500 ms interval, a
                    // background reading on the third counted tick reports 3 * 500 = 1500 ms,
                    // leaving out the initial 100 ms delay.
                    currentCount[0]++;
                    if (!isForeground) {
                        if (fired) {
                            cancelTimer();
                            return;
                        }
                        fired = true;
                        cancelTimer();
                        notifySuccess(callback, (long) currentCount[0] * detectIntervalMs);
                    }
                } catch (Throwable t) {
                    AdLogger.error(t);
                }
            }
        };
        // First poll after 100 ms, then repeated every detectIntervalMs.
        timer.schedule(task, 100, detectIntervalMs);
    }

    /**
     * Outcomes are posted to the UI thread because run executes on the Timer's own background
     * thread.
     */
    public static void notifySuccess(DetectCallback cb, long timeMs) {
        ThreadBridge.runOnUiThread("PollingDetectStrategy_success", () -> cb.onDetected(timeMs));
    }

    public static void notifyFailure(DetectCallback cb) {
        ThreadBridge.runOnUiThread("PollingDetectStrategy_failure", () -> cb.onNotDetected("t"));
    }

    @Override
    public final void release() {
        cancelTimer();
    }

    /**
     * Cancels and drops both task and timer so a later load builds fresh ones, and clears started
     * so that load is accepted.
     */
    public final void cancelTimer() {
        try {
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            // ignore
        }
        started = false;
    }

    /**
     * @return null 表示无法获取进程信息，计入重试次数
     */
    public final Boolean isInForeground() {
        Context ctx = context;
        if (ctx == null) return null;
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(
                    Context.ACTIVITY_SERVICE);
            if (am == null) return null;
            List<ActivityManager.RunningAppProcessInfo> processes =
                    am.getRunningAppProcesses();
            // A missing or empty process list is treated as unknown, not as background.
            if (processes == null || processes.isEmpty()) return null;

            String pkgName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after this package at IMPORTANCE_FOREGROUND counts as
                // foreground; any other importance, or no matching process, reads as false.
                if (process.processName.equals(pkgName) &&
                        process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return null;
        }
    }
}
