/*
 * Forwards a completed twist gesture from the motion callback to an InterceptListener, passing
 * along the TwistView the adapter was built with. Progress updates are ignored.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.view.IMotionDelegate;
import com.velmera.adx.view.TwistView;

/**
 * 扭动监听的，旋转动画状态变化
 */
public final class TwistCallbackAdapter implements IMotionDelegate.TwistCallback {
    public final InterceptListener listener;
    public final TwistView view;

    public TwistCallbackAdapter(InterceptListener listener, TwistView view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void onTwistProgress(float progress) {

    }

    @Override
    public final void onTwistCompleted(int twistX, int twistY, int twistZ, int duration) {
        // With a null listener, a completed twist does nothing.
        if (listener != null) {
            listener.onTwist(view,twistX, twistY, twistZ,duration);
        }
    }

}
