package com.velmera.adx.hotfix;

import com.velmera.adx.view.IDeepLinkCallback;

/**
 * Dismisses the splash view on both success and failure of the deep-link jump. The ask-dialog
 * event is ignored. target must be a SplashFullScreenViewImpl.
 */
public final class DeepLinkCallbackAdapter3 implements IDeepLinkCallback {
    public final SplashFullScreenView target;

    public DeepLinkCallbackAdapter3(SplashFullScreenView target) {
        this.target = target;
    }

    @Override
    public final void onDeepLinkJumpSuccess(long stayTime) {
        ((SplashFullScreenViewImpl) target).dismiss();
    }

    @Override
    public final void onDeepLinkJumpFail(String deepLink) {
        ((SplashFullScreenViewImpl) target).dismiss();
    }

    @Override
    public final void onAskDialog() {
    }
}
