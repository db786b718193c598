/*
 * Adapts the motion delegate interface to the shared sensor hub. Every call fetches the hub
 * singleton, turns integer mode and axis codes into detector enums, and forwards the request.
 * Because all instances share one hub, release here stops shake and twist detection for every user
 * of that hub.
 */
package com.velmera.adx.core.manage;

import android.content.Context;

import com.velmera.adx.view.IMotionDelegate;

public final class ShakeManager implements IMotionDelegate {

    public final Context context;

    public ShakeManager(Context context) {
        // Keeping the application context means this class never hands a short-lived context to
        // the hub.
        this.context = context.getApplicationContext();
    }

    @Override
    public void setShakeSensitivity(float sensitivity) {
        ShakeSensorHub hub = ShakeSensorHub.getInstance(context);
        hub.setShakeSensitivity(sensitivity);
    }

    @Override
    public void registerShakeListener(ShakeCallback callback) {
        ShakeSensorHub hub = ShakeSensorHub.getInstance(context);
        // The method reference turns the callback into the hub's three-int sink. Registering
        // replaces any previous shake sink.
        hub.registerShakeListener(callback::onShake);
    }

    @Override
    public void registerTwistListener(TwistCallback callback) {
        ShakeSensorHub hub = ShakeSensorHub.getInstance(context);
        hub.startTwist(new TwistCallbackAdapter(callback));
    }

    @Override
    public void setTwistSensitivity(float sensitivity) {
        ShakeSensorHub hub = ShakeSensorHub.getInstance(context);
        hub.setTwistSensitivity(sensitivity);
    }

    @Override
    public void configureShake(int mode, float sensitivity, float tiltLimit, long durationMs, int axis) {
        ShakeDetector.ShakeMode shakeMode = mode == 2
                ? ShakeDetector.ShakeMode.DOUBLE_DIRECTION
                : ShakeDetector.ShakeMode.SINGLE_DIRECTION;

        ShakeDetector.AxisMode axisMode;
        // Codes 1 to 4 pick X, Y, Z and XY. Any other code, including 0, means all three axes.
        switch (axis) {
            case 1: axisMode = ShakeDetector.AxisMode.X; break;
            case 2: axisMode = ShakeDetector.AxisMode.Y; break;
            case 3: axisMode = ShakeDetector.AxisMode.Z; break;
            case 4: axisMode = ShakeDetector.AxisMode.XY; break;
            default: axisMode = ShakeDetector.AxisMode.XYZ; break;
        }

        ShakeSensorHub hub = ShakeSensorHub.getInstance(context);
        hub.configureShake(shakeMode, sensitivity, tiltLimit, durationMs, axisMode);
    }

    @Override
    public void setShakeAxis(int axis) {
        ShakeSensorHub hub = ShakeSensorHub.getInstance(context);
        ShakeDetector.AxisMode axisMode;
        switch (axis) {
            case 1: axisMode = ShakeDetector.AxisMode.X; break;
            case 2: axisMode = ShakeDetector.AxisMode.Y; break;
            case 3: axisMode = ShakeDetector.AxisMode.Z; break;
            case 4: axisMode = ShakeDetector.AxisMode.XY; break;
            default: axisMode = ShakeDetector.AxisMode.XYZ; break;
        }
        hub.setShakeAxis(axisMode);
    }

    @Override
    public void release() {
        ShakeSensorHub hub = ShakeSensorHub.getInstance(context);
        hub.stopShake();
        hub.stopTwist();
    }
}
