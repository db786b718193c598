/*
 * Sends each reward task's URLs to the listener registered for its id, one at a time, on a single
 * background scheduler thread. runTask advances index and either reschedules with computeDelay or,
 * after the last URL, clears all four maps. cancel sets paused, cancels the pending future and
 * clears the maps. schedule does not itself fill pendingTasks or listeners, so callers must put
 * entries there for delivery and cancel to work.
 */
package com.velmera.adx.hotfix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 激励任务调度器，定时执行上报任务，可取消。
 */
public final class RewardTrackingScheduler {
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static final ConcurrentHashMap<String, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, RewardUrlSchedule> pendingTasks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, JumpTracker.Listener> listeners = new ConcurrentHashMap<>();
    //下一次任务执行时间
    public static final ConcurrentHashMap<String, Long> nextRunTimes = new ConcurrentHashMap<>();

    public static void schedule(RewardUrlSchedule task, long delay) {
        try {
            // Returns without scheduling once every URL has been sent or the task is paused.
            if (task.index >= task.urls.size() || task.paused) {
                return;
            }
            long nextRunTime = System.currentTimeMillis() + delay;
            nextRunTimes.put(task.id, nextRunTime); // 记录下一次执行时间
            ScheduledFuture<?> future = executor.schedule(() -> runTask(task), delay, TimeUnit.MILLISECONDS);
            scheduledTasks.put(task.id, future);
        } catch (Exception e) {
            AdLogger.error(e);
            DeviceInfoReader.readDeviceInfo();
        }


    }

    public static void runTask(RewardUrlSchedule task) {
        // Re-checks paused, so a run already queued when cancel used cancel(false) does nothing.
        if (task.paused) return;
        if (task.index >= task.urls.size()) return;
        JumpTracker.Listener listener = listeners.get(task.id);
        // With no listener the URL is skipped, but index still advances.
        if (listener != null) {
            String msg = task.urls.get(task.index);
            listener.onUrl(msg);
        }
        task.index++;
        if (task.index >= task.urls.size()) {
            scheduledTasks.remove(task.id);
            pendingTasks.remove(task.id);
            listeners.remove(task.id);
            nextRunTimes.remove(task.id); // 清除下一次执行时间
        } else {
            long nextDelay = computeDelay(task);
            schedule(task, nextDelay);
        }
    }

    public static long computeDelay(RewardUrlSchedule task) {
        try {
            // Gap mode waits rewardGap seconds between URLs. Otherwise rewardN seconds are split
            // over the gaps: rewardN 30 with 4 URLs gives 30000 / 3 = 10000 ms, and a single URL
            // uses a divisor of 1.
            if (task.type == RewardUrlSchedule.MODE_GAP) {
                return task.rewardGap * 1000L;
            } else {
                int steps = Math.max(1, task.urls.size() - 1);
                return (task.rewardN * 1000L) / steps;
            }
        } catch (Exception e) {
            AdLogger.error(e);
            DeviceInfoReader.readDeviceInfo();
        }
        // Reached only after an exception. A negative delay is treated as zero by
        // ScheduledExecutorService, so the next URL would run at once.
        return -1;
    }

    public static void cancel(String taskId) {
        try {
            RewardUrlSchedule task = pendingTasks.get(taskId);
            if (task != null) {
                task.paused = true;
                ScheduledFuture<?> future = scheduledTasks.get(taskId);
                if (future != null) {
                    // cancel(false) lets a run already in progress finish. The paused flag set
                    // above stops it from rescheduling.
                    future.cancel(false);
                }
                pendingTasks.remove(taskId);
                scheduledTasks.remove(taskId);
                listeners.remove(taskId);
                nextRunTimes.remove(taskId);
            }
        }catch (Exception e){
            AdLogger.error(e);
            DeviceInfoReader.readDeviceInfo();
        }
    }
}
