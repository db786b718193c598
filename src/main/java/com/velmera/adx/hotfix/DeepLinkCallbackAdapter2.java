package com.velmera.adx.hotfix;

import com.velmera.adx.view.IDeepLinkCallback;

/**
 * Dismisses the target after a deep link jump, whether it succeeded or failed. The target must be
 * a SplashHalfScreenView, or the cast throws ClassCastException.
 */
public final class DeepLinkCallbackAdapter2 implements IDeepLinkCallback {
    public final SplashViewHost target;
    public DeepLinkCallbackAdapter2(SplashViewHost target) {
        this.target = target;
    }
    @Override
    public final void onAskDialog() {
    }
    @Override
    public final void onDeepLinkJumpSuccess(long jumpTime) {
        ((SplashHalfScreenView) target).dismiss();

    }
    @Override
    public final void onDeepLinkJumpFail(String reason) {
        ((SplashHalfScreenView) target).dismiss();
    }
}
