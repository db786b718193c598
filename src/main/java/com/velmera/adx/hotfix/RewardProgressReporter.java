package com.velmera.adx.hotfix;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励上报轮播帮助类：按顺序把文案逐条回调给调用方。
 * - 支持两种节奏：
 * mode == 1：启动后立即回调首条文案，之后按固定间隔递进
 * 其他 mode：启动后立即回调首条文案，之后按【总时长 / 剩余条数】等分间隔递进
 * - 仅负责“文案调度”，具体如何展示交由调用方完成。
 */
public final class RewardProgressReporter {

    /** 回调：把需要展示的文案向上抛给调用方（由调用方决定如何展示 toast/label/进度等） */
    public interface ProgressListener {
        /**
         * 当需要展示某条文案时回调
         *
         * @param text 当前需要展示的文案内容
         */
        void onReport(String text);
    }

    public ProgressListener listener;

    /** 每次 start/stop 时递增，用于丢弃过期的延迟任务，防止旧回调执行 */
    public int token = 0;
    /** 是否正在运行（防止停止后旧回调继续执行） */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /** 是否暂停（暂停时不会向列表继续递进） */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /** 展示序列的当前索引 */
    public int index = 0;
    /** 当前使用的文案列表（拷贝，避免外部修改） */
    public ArrayList<String> messages = new ArrayList<>();

    /**
     * 轮播模式：
     * - 1：按 firstIntervalSec 的固定间隔轮播
     * - 其他：根据 totalDurationSec 等分间隔（至少 0.5 秒）进行轮播
     */
    public int mode = 1;
    /** mode == 1 时的间隔（秒），最小按 3 秒兜底 */
    public int firstIntervalSec = 0;
    /** 其他 mode 时的预计总轮播时长（秒），最小按 5 秒兜底 */
    public int totalDurationSec = 0;
    /** 延迟调度使用的 Handler，统一在主线程执行回调 */
    public final Handler mainHandler;

    /** 使用主线程 Looper 初始化轮播调度器 */
    public RewardProgressReporter() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 启动一轮文案展示。
     * 该方法仅负责调度文案。
     *
     * @param mode            轮播模式，1 为固定间隔，其他为按总时长等分
     * @param firstIntervalSec mode == 1 时的间隔（秒），小于 3 时按 3 秒兜底
     * @param totalDurationSec 其他 mode 时的预计总时长（秒），小于 5 时按 5 秒兜底
     * @param messages        待展示的文案列表（会防御式拷贝）
     */
    public final synchronized void start(int mode,
                                   int firstIntervalSec,
                                   int totalDurationSec,
                                   List<String> messages) {
        stop();

        // 远端无文案则不启动轮播
        ArrayList<String> safe = new ArrayList<>(messages);
        if (safe.isEmpty()) return;

        this.messages = safe;
        this.mode = mode;
        this.firstIntervalSec = Math.max(3, firstIntervalSec);
        this.totalDurationSec = Math.max(5, totalDurationSec);
        this.index = 0;
        this.paused.set(false);
        this.running.set(true);

        // stop() has already bumped the token. Bumping it again still yields a value no earlier
        // callback holds.
        int myToken = ++token; // 每次 start 生成新的 token，旧的延迟任务将失效
        if (!this.messages.isEmpty()) {
            // 两种模式都立即展示首条
            if (this.messages.size() > 0) {
                report(this.messages.get(0));
            }
            // Index 1 makes the first delayed report show the second message.
            this.index = 1;
        }

        scheduleNext(myToken);
    }

    /**
     * 停止当前轮播，并清除所有未执行的定时任务。
     * 不会影响任务本身的开始/执行，只是不再展示新的文案。
     */
    public final synchronized void stop() {
        running.set(false);
        paused.set(false);
        mainHandler.removeCallbacksAndMessages(null);
        token++;
        index = 0; // 重置序列，便于重新 start
    }

    /**
     * 根据不同策略安排下一条文案的展示。
     *
     * @param myToken 当前展示批次的 token，用于延迟任务自校验是否过期
     */
    public final void scheduleNext(int myToken) {
        if (!running.get() || paused.get()) return;
        if (index >= messages.size()) return; // 列表耗尽，不再轮播

        int delayMs;
        if (mode == 1) {
            // 保持固定间隔递进
            delayMs = Math.max(1, firstIntervalSec) * 1000;
        } else {
            // 剩余文案条数决定间隔，至少保证 0.5 秒阅读时间
            int remaining = messages.size() - 1; // 首条已展示
            if (remaining <= 0) return;
            delayMs = Math.max(500, (totalDurationSec * 1000) / Math.max(1, remaining));
        }

        mainHandler.postDelayed(() -> reportNext(myToken), delayMs);
    }

    /**
     * 延迟到期后展示当前索引的文案并安排下一条
     *
     * @param myToken 调度时的 token
     */
    private void reportNext(final int myToken) {
        try {
            // 先校验 token/running，避免 stop 或重新 start 后旧的任务继续展示
            if (myToken != token) return;
            if (!running.get() || paused.get()) return;
            if (index >= messages.size()) return; // 最后一条展示完就停止
            int current = index;
            if (current >= 0 && current < messages.size()) {
                report(messages.get(current));
            }
            // The index advances even when the text was skipped as empty, so empty entries still
            // use up a time slot.
            index++;
            scheduleNext(myToken);
        } catch (Throwable e) {
            AdLogger.error(e);
        }
    }


    /**
     * 将文案回调给业务方展示（调用方自行处理具体 UI），空文案忽略。
     *
     * @param text 待展示的文案
     */
    private void report(String text) {
        // Listener exceptions are logged and swallowed, so the rotation keeps going.
        if (text != null && !text.isEmpty()) {
            try {
                if (listener != null) {
                    listener.onReport(text);
                } else {
                    Log.d("RewardProgressReporter", "report: " + text);
                }
            } catch (Throwable e) {
                Log.w("RewardProgressReporter", "report exception", e);
            }
        }
    }
}
