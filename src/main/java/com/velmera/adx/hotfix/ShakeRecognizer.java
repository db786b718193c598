/*
 * Filters shake callbacks from a ShakeHandView and passes on the ones that qualify, with
 * coordinates truncated to int, to a ShakeListener. bind resets state, copies the timing values,
 * creates a ShakeManager from the view's context and installs it, along with handleShake, on the
 * view. A shake passes only if the TimeSource returns a positive reference time at least
 * minIntervalMs before now, and only if at least cooldownMs has elapsed since the last accepted
 * shake. Both checks use elapsedRealtime.
 */
package com.velmera.adx.hotfix;

import android.os.SystemClock;

import com.velmera.adx.core.manage.ShakeManager;
import com.velmera.adx.view.ShakeHandView;

/**
 * 摇一摇“行为识别器”
 * 作用：
 * - 接收 ShakeHandView 的摇动回调，按时间间隔与冷却时间过滤后回调给调用方。
 */
public final class ShakeRecognizer {

    /**
     * 摇一摇事件监听器。
     */
    public interface ShakeListener {
        /**
         * 检测到摇一摇时回调。
         * @param x X 轴数值（取整）
         * @param y Y 轴数值（取整）
         * @param z Z 轴数值（取整）
         */
        void onShakeDetected(int x, int y, int z);
    }

    /**
     * 识别参数配置：控制触发频率与冷却间隔。
     */
    public static final class ShakeTiming {
        /** 触发检测的最小时间间隔（毫秒）。 */
        public final long minIntervalMs;
        /** 两次触发回调之间的冷却时间（毫秒）。 */
        public final long cooldownMs;

        /**
         * Values are stored as given with no range check; bind copies them into the recognizer.
         */
        public ShakeTiming(long minIntervalMs, long cooldownMs) {
            this.minIntervalMs = minIntervalMs;
            this.cooldownMs = cooldownMs;
        }
    }

    // 绑定的视图（用于获取 Context/设置回调）
    public ShakeHandView shakeView;
    // 底层传感器驱动（ShakeManager）
    public ShakeManager motionDelegate;
    // 业务监听器（由 bind 传入，用于回调摇一摇事件）
    public ShakeListener shakeListener;

    /**
     * TimeSource：提供参考时间点，用于计算最小触发间隔。
     */
    public TimeSource timeSource;

    /**
     * 最近一次成功触发摇一摇的时间戳（单位：毫秒，基于 elapsedRealtime）。
     */
    public long lastShakeTime;

    /** 触发检测的最小时间间隔（防止连续触发过密）。 */
    public long minIntervalMs = 1000;

    /** 两次触发回调之间的冷却时间（避免一次摇动产生多次回调）。 */
    public long cooldownMs = 3000;

    /**
     * 参考时间源，单位毫秒。
     */
    public interface TimeSource {
        /** 返回参考时间点（毫秒，与 elapsedRealtime 同一基准）；不大于 0 时不触发。 */
        long now();
    }

    /** 解绑并清理状态。 */
    public final void reset() {
        // The timing fields are left as they were; only the bindings and the last-shake time are
        // cleared.
        shakeView = null;
        motionDelegate = null;
        shakeListener = null;
        timeSource = null;
        lastShakeTime = 0L;
    }


    public final void bind(ShakeHandView view, ShakeTiming timing, TimeSource timeSource, ShakeListener listener) {
        // Clearing lastShakeTime first means the cooldown starts fresh for the new binding.
        reset();
        this.shakeView = view;
        this.shakeListener = listener;
        this.timeSource = timeSource;
        // timing and view must be non-null here, since their fields and getContext are read
        // directly.
        this.minIntervalMs = timing.minIntervalMs;
        this.cooldownMs = timing.cooldownMs;

        motionDelegate = new ShakeManager(shakeView.getContext());
        shakeView.setMotionDelegate(motionDelegate);
        // The view keeps a reference back to this recognizer through the callback, so each shake
        // reaches handleShake.
        shakeView.setShakeCallback(this::handleShake);
    }

    /**
     * 处理一次“疑似摇一摇”的判定请求。
     * - 这里仅关注“触发”发生后的处理（时间间隔限制、冷却）
     * - 统一基准为毫秒，这里直接以毫秒进行比较
     */
    private void handleShake(float x, float y, float z) {
        // 读取相对时钟（不是墙钟），用于计算时间差
        long nowMs = SystemClock.elapsedRealtime();

        // 1) 获取参考时间点（毫秒）；若未设置则记为 0
        long last = (timeSource == null) ? 0L : timeSource.now();

        // 2) 最小触发间隔：参考时间点有效且距今已超过最小间隔
        boolean intervalOk = last > 0L && (nowMs - last) >= minIntervalMs;
        // Example: with minIntervalMs 1000 and a reference time of 5000, a shake at 5800 is
        // dropped (gap 800) and one at 6000 passes. A missing time source gives 0, so no shake
        // ever passes.
        if (!intervalOk) {
            return;
        }

        // 3) 冷却时间：在两次回调之间强制间隔，避免一次摇动触发多次回调
        boolean cooldownOk = (nowMs - lastShakeTime) >= cooldownMs;
        // After reset lastShakeTime is 0, so the first shake passes once elapsedRealtime is at
        // least cooldownMs, for example 3000.
        if (!cooldownOk) {
            return;
        }

        // 4) 通过所有判断后，认为本次为有效“摇一摇”
        lastShakeTime = nowMs;
        if (shakeListener != null) {
            // The casts truncate toward zero, so 2.9 becomes 2 and -2.7 becomes -2.
            shakeListener.onShakeDetected((int) x, (int) y, (int) z);
        }
    }

}
