package com.velmera.adx.hotfix;

import com.velmera.adx.view.IDeepLinkCallback;

/**
 * Dismisses the splash view on both success and failure of the deep-link jump. The ask-dialog
 * event is ignored.
 */
public final class SplashTurnDeepLinkCallback implements IDeepLinkCallback {
    public final SplashFullScreenView target;

    public SplashTurnDeepLinkCallback(SplashFullScreenView target) {
        this.target = target;
    }

    @Override
    public final void onDeepLinkJumpSuccess(long stayTime) {
        // target is dismissed whatever the jump result; only the ask-dialog event leaves it
        // showing.
        target.dismiss();
    }

    @Override
    public final void onDeepLinkJumpFail(String deepLink) {
        target.dismiss();
    }

    @Override
    public final void onAskDialog() {
    }
}
