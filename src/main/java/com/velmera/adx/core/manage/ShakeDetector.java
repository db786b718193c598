/*
 * Detects shakes from accelerometer events. Each event updates a low-pass estimate of gravity, and
 * the remaining gravity-free part is tested on the chosen axes and by overall strength against the
 * threshold. A session opens only when such motion arrives while the device is tilted past the
 * tilt limit. It then counts direction reversals or single motions, and it fires the listener with
 * the per-axis peaks once count, duration and cooldown are met. The filter, session and peak state
 * live in public fields, so all events fed to one instance share them.
 */
package com.velmera.adx.core.manage;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 基于加速度传感器的摇晃检测：低通滤除重力后，按轴向、强度、倾斜角和方向变化判定摇晃
 * */
public final class ShakeDetector implements SensorEventListener {

    /** 维度 */
    public enum AxisMode {
        X, Y, Z, XY, XYZ;
    }

    /** 检测模式。单向运动或往复 / 双向快速 */
    public enum ShakeMode {
        SINGLE_DIRECTION, // 单向
        DOUBLE_DIRECTION // 往复
    }

    /** 灵敏度，单位：G */
    public enum Sensitivity {
        LOW(3.0f),
        MEDIUM(2.3f),
        HIGH(1.5f);

        final float threshold;

        Sensitivity(float threshold) {
            this.threshold = threshold;
        }
    }

    /** 检测配置 */
    public static final class ShakeConfig {
        public AxisMode axis = AxisMode.XYZ;
        public ShakeMode mode = ShakeMode.DOUBLE_DIRECTION;
        /** 单位：G，未设置时使用中等灵敏度 */
        public float threshold = Float.NaN;
        /**
         * Degrees. A session opens only when the filtered pitch or roll magnitude exceeds this.
         */
        public float tiltLimit = 25f;
        public long minDurationMs = 3000;
        public long cooldownMs = 1500;
        /**
         * This is the longest time in ms allowed between qualifying motions. Beyond it the session
         * is cleared without firing.
         */
        public long maxGapMs = 300;
        public int minCount = 1;
    }

    /** 回调 */
    public interface ShakeListener {
        void onShake(int x, int y, int z);
    }

    public final AxisMode axis;
    public final ShakeMode mode;
    /** 阈值，小于该值不会触发加速度判定 */
    public final float threshold;
    public final float tiltLimit;
    public final long minDurationMs;
    public final long cooldownMs;
    public final long maxGapMs;
    public final int minCount;
    public final ShakeListener listener;
    /** 阈值，小于该值不会触发摇晃判断 */
    public final float accelThreshold;

    public ShakeDetector(ShakeConfig config, ShakeListener listener) {
        axis = config.axis;
        mode = config.mode;
        // NaN means unset, so MEDIUM's 2.3 G is used. Any other value, including zero or a
        // negative one, is taken as given.
        threshold = Float.isNaN(config.threshold) ? Sensitivity.MEDIUM.threshold : config.threshold;
        tiltLimit = config.tiltLimit;
        minDurationMs = config.minDurationMs;
        cooldownMs = config.cooldownMs;
        maxGapMs = config.maxGapMs;
        minCount = config.minCount;
        this.listener = listener;
        // This is the per-axis limit in m/s², and it is never below 1.0. For example, 1.53 G gives
        // max(1.0, 15.0) = 15.0.
        accelThreshold = Math.max(1.0f, threshold * SensorManager.GRAVITY_EARTH);
    }

    /**
     * Session state. A shakeStartMs of 0 means no session is open. These times use the wall clock,
     * while the filter's dt uses event timestamps.
     */
    public long shakeStartMs = 0;
    public long lastTriggerMs = 0;
    public long lastMotionMs = 0;
    public int shakeCount = 0;
    public int lastDirection = 0;

    /**
     * Largest absolute gravity-free component per axis, in m/s². Peaks are taken on every event,
     * even before a session opens, and are zeroed only when a session is cleared.
     */
    public float peakX;
    public float peakY;
    public float peakZ;

    /**
     * Low-pass gravity estimate per axis, seeded from the first event.
     */
    public final float[] filtered = new float[3];
    public boolean initialized = false;
    public long lastTimestamp = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        /* 当前时间戳 */
        long now = event.timestamp;

        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];

        // ---------- 低通滤重力 ----------
        if (!initialized) {
            // 初始化滤波器
            filtered[0] = ax;
            filtered[1] = ay;
            filtered[2] = az;
            initialized = true;
            lastTimestamp = now;
            // The seeding event yields no motion sample, because its filtered value equals the raw
            // reading.
            return;
        }

        /* 计算时间差值，并转换为秒. 10^(-9) */
        float dt = (now - lastTimestamp) * 1e-9f;
        // Repeated or backward timestamps fall back to a 20 ms step, which keeps alpha below 1.
        if (dt <= 0f)
            dt = 0.02f;
        lastTimestamp = now;

        /* 低通滤波系数 e^(-dt/RC)，其中 RC=0.31830987 */
        float rc = 0.31830987f;
        // At dt = 0.02 s, alpha = exp(-0.02 / 0.3183) ≈ 0.939, so each event moves the estimate
        // about 6% toward the raw reading.
        float alpha = (float) Math.exp(-dt / rc);
        filtered[0] = alpha * filtered[0] + (1 - alpha) * ax;
        filtered[1] = alpha * filtered[1] + (1 - alpha) * ay;
        filtered[2] = alpha * filtered[2] + (1 - alpha) * az;

        // Subtracting the slowly moving estimate leaves the quick, gravity-free part of the
        // motion.
        float vx = ax - filtered[0];
        float vy = ay - filtered[1];
        float vz = az - filtered[2];

        peakX = Math.max(peakX, Math.abs(vx));
        peakY = Math.max(peakY, Math.abs(vy));
        peakZ = Math.max(peakZ, Math.abs(vz));

        float magnitude = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        float accelStrength = magnitude / SensorManager.GRAVITY_EARTH;

        // ---------- 倾斜角 ----------
        float pitch = (float) Math.toDegrees(Math.atan2(filtered[1], filtered[2]));
        // Both angles come from the gravity estimate. Lying flat with gravity on z gives atan2(0,
        // 9.8) = 0 for pitch and roll, while standing upright with gravity on y gives a pitch near
        // 90.
        float roll = (float) Math.toDegrees(Math.atan2(filtered[0], filtered[2]));

        // ---------- 轴过滤 ----------
        float dyn = accelThreshold;
        boolean axisOK;

        // Only the chosen axes count, and a single component beyond accelThreshold is enough. XY
        // ignores z, so motion through the screen does not count there.
        switch (axis) {
            case X:
                axisOK = Math.abs(vx) > dyn;
                break;
            case Y:
                axisOK = Math.abs(vy) > dyn;
                break;
            case Z:
                axisOK = Math.abs(vz) > dyn;
                break;
            case XY:
                axisOK = Math.abs(vx) > dyn || Math.abs(vy) > dyn;
                break;
            case XYZ:
            default:
                axisOK = Math.abs(vx) > dyn || Math.abs(vy) > dyn
                        || Math.abs(vz) > dyn;
                break;
        }

        // Compares the magnitude of all three components, expressed in G, with threshold.
        boolean strength = accelStrength > threshold;

        long nowMs = System.currentTimeMillis();

        // ---------- 摇动检测 ----------
        if (axisOK && strength) {
            lastMotionMs = nowMs;
            if (shakeStartMs == 0) {
                // A session can only open while the device is tilted past tiltLimit. With the
                // hub's 35-degree limit, a device lying flat returns here and no session starts.
                if (Math.abs(pitch) > tiltLimit || Math.abs(roll) > tiltLimit) {
                    shakeStartMs = nowMs;
                    shakeCount = 0;
                    lastDirection = 0;
                } else {
                    return;
                }
            }
            // Direction is the sign of the summed components, so a sum of exactly zero counts as
            // -1.
            int direction = vx + vy + vz > 0 ? 1 : -1;
            // The first motion only records a direction, and each later sign flip adds one. For
            // example, the direction sequence +, +, -, + counts 2.
            if (mode == ShakeMode.DOUBLE_DIRECTION) {
                // 方向反转时计数
                if (lastDirection != 0 && direction != lastDirection) {
                    shakeCount++; // 判定为一次往复摇晃
                }
                lastDirection = direction;
            } else {
                // Any single qualifying motion satisfies a count of one.
                shakeCount = 1;
            }
        }

        // ---------- 判定结束 ----------
        if (shakeStartMs != 0) {
            // Checked on every event once a session is open, whether or not that event had motion.
            long duration = nowMs - shakeStartMs;
            long idle = nowMs - lastMotionMs;
            // With the hub's settings (gap 1000 ms, duration 3000 ms, count 1, cooldown 0),
            // motions no more than a second apart fire at 3 s. If the count is still short, the
            // session may run on until 6 s and is cleared after that.
            if (idle <= maxGapMs) {
                if (shakeCount >= minCount && duration >= minDurationMs) {
                    // If the cooldown has not passed, the session is still cleared below, but
                    // without a callback.
                    if (nowMs - lastTriggerMs > cooldownMs) {
                        // 检测完成
                        lastTriggerMs = nowMs;
                        if (listener != null) {
                            // Peaks are sent in hundredths of m/s², so 15.37 becomes 1537.
                            listener.onShake(
                                    Math.round(peakX * 100),
                                    Math.round(peakY * 100),
                                    Math.round(peakZ * 100));
                        }
                    }
                } else if (duration <= minDurationMs * 2) {
                    // 条件尚未满足，继续检测
                    return;
                }
            }

            /** 清除 */
            shakeStartMs = 0;
            lastDirection = 0;
            shakeCount = 0;
            peakX = peakY = peakZ = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
