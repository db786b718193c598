/*
 * Adapts TwistView callbacks to InterceptListener. Completed twists are forwarded through onTwist
 * with the view and the raw axis and duration values. Progress updates are dropped.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.view.IMotionDelegate;
import com.velmera.adx.view.TwistView;

/**
 * 扭动回调代理，仅把扭动完成事件转发给外层 InterceptListener，进度事件不向外传递。
 */
public final class TwistCallbackAdapter2 implements IMotionDelegate.TwistCallback {
    public final InterceptListener listener;
    public final TwistView view;

    @Override
    public final void onTwistProgress(float progress) {
        // 进度事件不向外传递
    }

    @Override
    public final void onTwistCompleted(int twistX, int twistY, int twistZ, int duration) {
        if (listener != null) {
            // The twist values are passed on unchanged, together with the twist view.
            listener.onTwist(view, twistX, twistY, twistZ, duration);
        }
    }

    /**
     * The listener may be null, in which case completed twists are ignored.
     */
    public TwistCallbackAdapter2(InterceptListener listener, TwistView view) {
        this.listener = listener;
        this.view = view;
    }
}
