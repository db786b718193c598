/*
 * Owns the accelerometer and gyroscope subscriptions behind a process-wide singleton. Shake
 * settings are kept as fields and turned into a fresh ShakeDetector by createDetector. Each setter
 * rebuilds the detector through restartShake, which re-registers the previous sink if one was
 * active. Twist detection uses one long-lived TwistDetector: its progress rises in bounded steps
 * during quick rotations, decays when they stop, and reports completion once per session before a
 * delayed reset. Registration flags track what is subscribed so stop calls can repeat, and
 * sensor-manager failures are printed rather than thrown.
 */
package com.velmera.adx.core.manage;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velmera.adx.sdk.bridge.ThreadBridge;

/**
 * 传感器数据采集器：支持加速计（摇晃检测）和陀螺仪（旋转检测）
 * */
public final class ShakeSensorHub {

    public boolean shakeRegistered = false;
    public SensorManager sensorManager;

    public Sensor accelSensor;
    public Sensor gyroSensor;

    /** 摇晃回调 */
    public ShakeSink shakeListener;
    /** 旋转回调 */
    public TwistListener twistListener;

    public ShakeDetector shakeDetector;

    public boolean twistRegistered = false;

    public ShakeDetector.ShakeMode shakeMode = ShakeDetector.ShakeMode.DOUBLE_DIRECTION;
    public ShakeDetector.AxisMode axisMode = ShakeDetector.AxisMode.XYZ;
    /**
     * In m/s². createDetector divides by gravity, so the default 15.0 becomes about 1.53 G.
     */
    public float shakeThreshold = 15.0f;
    /**
     * Degrees, passed to the detector as the tilt needed to open a session.
     */
    public float shakeTiltLimit = 35.0f;
    public long shakeDurationMs = 3000L;

    public final TwistDetector twistDetector = new TwistDetector();

    public static volatile ShakeSensorHub instance;

    /** 摇晃回调接口 */
    public interface ShakeSink {
        void onShake(int peakX, int peakY, int peakZ);
    }

    /** 旋转回调接口 */
    public interface TwistListener {
        void onTwistProgress(float progress);

        void onTwistCompleted(int twistX, int twistY, int twistZ, int duration);
    }

    public ShakeSensorHub(Context context) {
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            loadSensors();
        } catch (Exception ex) {
            System.err.print(ex.getMessage());
        }
        shakeDetector = createDetector();
    }

    /** 获取单例实例 */
    public static ShakeSensorHub getInstance(Context context) {
        // Double-checked locking on the volatile field creates a single hub. The context matters
        // only on the first call, where it supplies the sensor service.
        if (instance == null) {
            synchronized (ShakeSensorHub.class) {
                if (instance == null) {
                    instance = new ShakeSensorHub(context);
                }
            }
        }
        return instance;
    }

    public void loadSensors() {
        // Either sensor is null when the device lacks it.
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    /** 设置摇晃检测的灵敏度 */
    public void setShakeSensitivity(float sensitivity) {
        shakeThreshold = sensitivity;
        restartShake();
    }

    /** 设置旋转检测的灵敏度 */
    public void setTwistSensitivity(float sensitivity) {
        // Twist sensitivity applies at once, without re-registering.
        twistDetector.setSensitivity(sensitivity);
    }

    /** 配置摇晃检测参数 */
    public void configureShake(ShakeDetector.ShakeMode mode, float threshold, float tiltLimit, 
                               long durationMs, ShakeDetector.AxisMode axis) {
        shakeMode = mode;
        shakeThreshold = threshold;
        shakeTiltLimit = tiltLimit;
        shakeDurationMs = durationMs;
        axisMode = axis;
        restartShake();
    }

    /** 设置摇晃检测轴向 */
    public void setShakeAxis(ShakeDetector.AxisMode axis) {
        axisMode = axis;
        restartShake();
    }

    public ShakeDetector createDetector() {
        ShakeDetector.ShakeConfig config = new ShakeDetector.ShakeConfig();
        config.axis = axisMode;
        config.mode = shakeMode;
        // Converts the m/s² setting to G, the unit ShakeDetector expects.
        config.threshold = shakeThreshold / SensorManager.GRAVITY_EARTH;
        config.tiltLimit = shakeTiltLimit;
        config.minDurationMs = shakeDurationMs;
        config.maxGapMs = 1000L;
        config.minCount = 1;
        // A zero cooldown lets a later session fire as soon as its own conditions hold.
        config.cooldownMs = 0;
        // The lambda reads shakeListener at call time, so the detector forwards to whatever sink
        // is current.
        return new ShakeDetector(config, (peakX, peakY, peakZ) -> {
            if (shakeListener != null) {
                shakeListener.onShake(peakX, peakY, peakZ);
            }
        });
    }

    public void restartShake() {
        // Both are read before stopShake, which clears the sink and the flag. The new detector
        // starts with an empty filter, so its first event only seeds it.
        boolean wasRegistered = shakeRegistered;
        ShakeSink oldListener = this.shakeListener;
        if (shakeRegistered) {
            stopShake();
        }
        shakeDetector = createDetector();
        if (wasRegistered && oldListener != null) {
            registerShakeListener(oldListener);
        }
    }

    /**
     * 注册摇晃检测监听器
     * @param listener 摇晃检测到时的回调
     */
    public void registerShakeListener(ShakeSink listener) {
        try {
            // Stopping first keeps the detector from being registered twice and drops the previous
            // sink.
            stopShake();
            this.shakeListener = listener;
            sensorManager.registerListener(shakeDetector, accelSensor, SensorManager.SENSOR_DELAY_GAME);
            // The flag is set only if registering did not throw.
            shakeRegistered = true;
        } catch (Exception ex) {
            System.err.print(ex.getMessage());
        }
    }

    /**
     * 停止采集摇晃检测
     */
    public void stopShake() {
        try {
            if (shakeRegistered) {
                sensorManager.unregisterListener(shakeDetector);
                shakeListener = null;
            }
        } catch (Exception ex) {
            System.err.print(ex.getMessage());
        } finally {
            // The flag is cleared even when unregistering throws.
            shakeRegistered = false;
        }
    }

    /**
     * 开始采集旋转检测
     * @param listener 旋转检测完成时的回调
     */
    public void startTwist(TwistCallbackAdapter listener) {
        try {
            // stopTwist clears twistListener when a session was registered, so the check below
            // passes. Without a gyroscope, the call does nothing.
            stopTwist();
            if (twistListener == null && gyroSensor != null) {
                // A new session starts from no progress, and its first twist resets the angles
                // and start time.
                twistDetector.progress = 0f;
                twistDetector.twisting = twistDetector.completing = twistDetector.done = false;
                this.twistListener = listener;
                twistDetector.setListener(listener);
                sensorManager.registerListener(twistDetector, gyroSensor, 
                    SensorManager.SENSOR_DELAY_GAME);
                twistRegistered = true;
            }
        } catch (Exception ex) {
            System.err.print(ex.getMessage());
        }
    }

    /**
     * 停止采集旋转检测
     */
    public void stopTwist() {
        try {
            if (twistRegistered) {
                sensorManager.unregisterListener(twistDetector);
                twistListener = null;
            }
        } catch (Exception ex) {
            System.err.print(ex.getMessage());
        } finally {
            twistRegistered = false;
        }
    }

    /** 旋转检测器 */
    public static final class TwistDetector implements SensorEventListener {

        public TwistListener listener;
        /**
         * Until setSensitivity is called, these keep their initial values, which differ from what
         * setSensitivity(1) gives (gain 0.6, maxProgress 0.12).
         */
        public float scale = 1.0f;
        public float threshold = 1.5f;
        public float gain = 0.4f;
        /**
         * This is the most progress one twisting episode can add. At 0.25, at least four episodes
         * are needed to reach 1.
         */
        public float maxProgress = 0.25f;

        /** 滞回状态 */
        public boolean twisting = false;
        /**
         * Progress added during the current episode, capped at maxProgress.
         */
        public float accumulated = 0f;
        public long lastTwistMs = 0;

        public float rollAngle = 0f;
        public float pitchAngle = 0f;
        public float yawAngle = 0f;
        public long twistStartMs = 0;
        /**
         * completing marks a session whose angles and start time are being tracked. done marks
         * that completion was reported, and it blocks a second report until the delayed reset.
         */
        public boolean completing = false;
        public float progress = 0f;
        public long lastDecayMs = 0;
        public boolean done = false;
        public float decayRate = 1f;

        /**
         * Last event timestamp in nanoseconds. It is 0 before the first event, which makes the
         * first dt exceed 0.5 s and fall back to 0.02 s.
         */
        public long lastGyroMs = 0;
        /**
         * Running low-pass of the raw rates. Subtracting it in processSensorEvent leaves only the
         * changing part.
         */
        public final float[] gyroFiltered = new float[3];

        public void setListener(TwistListener listener) {
            this.listener = listener;
        }

        public void setSensitivity(float scale) {
            // Scale is clamped to 0.5..5. At scale 2: threshold 1.5 / 2^1.1 ≈ 0.70 rad/s, gain
            // 0.84, maxProgress ≈ 0.17 and decayRate 1.5.
            this.scale = Math.max(0.5f, Math.min(5.0f, scale));
            threshold = 1.5f / (float) Math.pow(this.scale, 1.1f);
            gain = 0.4f * (0.9f + 0.6f * this.scale);
            maxProgress = 0.12f * (float) Math.sqrt(this.scale);
            decayRate = 1f + (this.scale - 1f) * 0.5f;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Exceptions, including any from listener callbacks, are printed so the sensor
            // callback does not throw.
            try {
                processSensorEvent(event);
            } catch (Exception ex) {
                System.err.print(ex.getMessage());
            }
        }

        private void processSensorEvent(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) return;

            long now = event.timestamp;
            float dt = (now - lastGyroMs) * 1e-9f;
            // The first event and gaps over half a second use a 20 ms step, so one late event
            // cannot add a large jump in angle or progress.
            if (dt <= 0f || dt > 0.5f) dt = 0.02f;
            lastGyroMs = now;

            float[] gyro = event.values;

            // The time constant is 1 / (decayRate × 9.42) s. At decayRate 1 and dt 0.02, alpha ≈
            // exp(-0.188) ≈ 0.83, and a higher sensitivity shortens it.
            float alphaHp = (float) Math.exp(-dt / (1f / (decayRate * 1.5f * 6.28f)));

            float[] gyroHp = new float[3];
            for (int i = 0; i < 3; i++) {
                gyroFiltered[i] = alphaHp * gyroFiltered[i] + (1f - alphaHp) * gyro[i];
                gyroHp[i] = gyro[i] - gyroFiltered[i];
            }

            processGyro(gyroHp[0], gyroHp[1], gyroHp[2], dt);

            long nowMs = System.currentTimeMillis();
            // After 3 s without progress from a strong twist, partial progress drops to a tenth,
            // for example from 0.5 to 0.05. Resetting lastDecayMs then restarts the wait.
            if (progress > 0.0f && progress < 1.0f && nowMs - lastDecayMs > 3000) {
                progress *= 0.1f;
                if (listener != null) {
                    listener.onTwistProgress(progress);
                }
                lastDecayMs = nowMs;
            }
        }

        public void processGyro(float gx, float gy, float gz, float dt) {
            // Only the x and y rates start and drive a twist. z is integrated into the yaw angle
            // but never gates anything.
            float hMag = (float) Math.sqrt(gx * gx + gy * gy);
            long nowMs = System.currentTimeMillis();

            // An episode starts when the horizontal rate crosses threshold. The session's angles
            // and start time are reset only if no session is already being tracked.
            if (!twisting && hMag > threshold) {
                twisting = true;
                lastTwistMs = nowMs;
                accumulated = 0f;
                // 开始新的扭动，标记正在完成状态
                if (!completing) {
                    completing = true;
                    rollAngle = 0f;
                    pitchAngle = 0f;
                    yawAngle = 0f;
                    twistStartMs = nowMs;
                }
            }

            if (twisting) {
                // 扭动中，累积各轴角度（度）
                rollAngle += gx * dt * 57.29578f;
                pitchAngle += gy * dt * 57.29578f;
                yawAngle += gz * dt * 57.29578f;

                // 角度仍很小时，重置开始时间
                if (Math.abs(rollAngle) < 5 && Math.abs(pitchAngle) < 5 && Math.abs(yawAngle) < 5) {
                    twistStartMs = nowMs;
                }
            }

            float prevProgress = progress;

            if (twisting) {

                if (hMag > threshold) {
                    // With threshold 1.5, hMag 3.0 and dt 0.02: excess is 1, so rawDelta = 0.4 × 1
                    // × 0.02 × 10 = 0.08 at the initial gain.
                    float excess = (hMag - threshold) / threshold;
                    float rawDelta = gain * (float) Math.sqrt(excess) * dt * 10f;

                    // Additions stop at maxProgress per episode, so even a long, fast twist moves
                    // progress by at most that amount.
                    if (accumulated + rawDelta <= maxProgress) {
                        progress = Math.min(1f, progress + rawDelta);
                        accumulated += rawDelta;
                    } else {
                        // 超出上限时仅补充至上限值
                        float remaining = maxProgress - accumulated;
                        progress = Math.min(1f, progress + remaining);
                        accumulated = maxProgress;
                    }
                    lastDecayMs = nowMs;
                }

                // lastTwistMs is set only when the episode starts, so quietMs is the episode's
                // age.
                long quietMs = nowMs - lastTwistMs;

                // 扭动开始超过 400ms，或低于退出阈值且超过 200ms 时退出扭动
                boolean fastAtExit = hMag >= threshold * 0.7f;
                if (quietMs > 400 || (!fastAtExit && quietMs > 200)) {
                    twisting = false;
                }
            } else {

                // 不扭动时缓慢衰减进度值
                if (prevProgress > 0 && prevProgress < 1) {
                    // At dt 0.02 this removes 0.0003 per event. That is below the 0.001 change
                    // needed for a progress callback, so slow decay is not reported step by step.
                    float speedDecay = dt * 0.015f;
                    progress = Math.max(0f, progress - speedDecay);
                }
            }

            // 回调通知进度变化
            if (Math.abs(progress - prevProgress) > 0.001f) {
                if (listener != null) {
                    listener.onTwistProgress(progress);
                }
            }

            // 检测完成：进度到达 1.0 时触发一次
            if (!done && progress >= 1f && prevProgress < 1f) {
                done = true;
                progress = 1f;
                if (listener != null) {
                    listener.onTwistProgress(1f);
                }
                if (listener != null) {
                    // Angles accumulated since the session's start time, rounded and clamped to
                    // ±180 degrees.
                    int twistX = Math.max(-180, Math.min(180, Math.round(rollAngle)));
                    int twistY = Math.max(-180, Math.min(180, Math.round(pitchAngle)));
                    int twistZ = Math.max(-180, Math.min(180, Math.round(yawAngle)));
                    int duration = (int) (System.currentTimeMillis() - twistStartMs);
                    listener.onTwistCompleted(twistX, twistY, twistZ, duration);
                }
                // 1.5 秒后重置进度和完成状态
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        progress = 0f;
                        if (listener != null) {
                            listener.onTwistProgress(0f);
                        }
                        done = false;
                        completing = false;
                    }
                };
                // The reset runs after 1500 ms through ThreadBridge while sensor events keep
                // arriving. Until then, progress stays at 1, because both decays skip a value of
                // 1, and done blocks another completion.
                ThreadBridge.runOnUiThreadDelayed("", runnable, 1500L);
            }
        }

        @Override
        public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) { }
    }
}
