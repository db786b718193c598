package com.velmera.adx.view;

/**
 * Motion sensing behind the shake and twist views: sets up the detectors and delivers their
 * results to the registered callbacks.
 */
public interface IMotionDelegate {

    /** A detected shake with the peak acceleration of each axis. */
    interface ShakeCallback {
        void onShake(float x, float y, float z);
    }

    /** Twist progress (0 to 1) and the completed twist's angles and duration. */
    interface TwistCallback {
        /**
         * TwistView turns its icon by progress times 90 degrees, so 0.5 shows 45.
         */
        void onTwistProgress(float progress);

        void onTwistCompleted(int twistX, int twistY, int twistZ, int duration);
    }

    void setShakeSensitivity(float sensitivity);

    void registerShakeListener(ShakeCallback callback);

    void registerTwistListener(TwistCallback callback);

    void setTwistSensitivity(float sensitivity);

    void configureShake(int mode, float sensitivity, float tiltLimit, long durationMs, int axis);

    void setShakeAxis(int axis);

    /**
     * Called by ShakeHandView.stopShake and when a TwistView is detached from its window.
     */
    void release();
}
