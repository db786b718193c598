package com.velmera.adx.hotfix;

import com.velmera.adx.view.IDeepLinkCallback;

/**
 * Dismisses the target after a deep link jump, whether it succeeded or failed.
 */
public final class HalfScreenSplashDeepLinkCallback implements IDeepLinkCallback {
    public final SplashHalfScreenView target;
    public HalfScreenSplashDeepLinkCallback(SplashHalfScreenView target) {
        this.target = target;
    }
    @Override
    public final void onAskDialog() {
    }
    @Override
    public final void onDeepLinkJumpSuccess(long jumpTime) {
        target.dismiss();

    }
    @Override
    public final void onDeepLinkJumpFail(String reason) {
        target.dismiss();
    }
}
