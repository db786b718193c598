/*
 * Wraps a delegate twist callback as the hub's twist listener, passing progress and completion
 * values through unchanged. ShakeManager creates one for each registerTwistListener call.
 */
package com.velmera.adx.core.manage;

import com.velmera.adx.view.IMotionDelegate;

public final class TwistCallbackAdapter implements ShakeSensorHub.TwistListener {

    public final IMotionDelegate.TwistCallback callback;

    public TwistCallbackAdapter(IMotionDelegate.TwistCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTwistProgress(float progress) {
        callback.onTwistProgress(progress);
    }

    @Override
    public void onTwistCompleted(int twistX, int twistY, int twistZ, int duration) {
        callback.onTwistCompleted(twistX, twistY, twistZ, duration);
    }

}
