/*
 * Deep link callback that dismisses the splash view once the jump ends, whether it succeeded or
 * failed; the ask-dialog event does nothing.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.view.IDeepLinkCallback;

public final class SplashClickDeepLinkCallback implements IDeepLinkCallback {
    public SplashClickDeepLinkCallback(SplashFullScreenView splashFullScreenView) {
        splashView = splashFullScreenView;
    }

    public final SplashFullScreenView splashView;

    @Override
    public final void onDeepLinkJumpSuccess(long duration) {
        splashView.dismiss();
    }

    @Override
    public final void onDeepLinkJumpFail(String reason) {
        splashView.dismiss();
    }

    @Override
    public final void onAskDialog() {
    }
}
