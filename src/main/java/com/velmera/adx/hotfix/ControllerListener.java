/*
 * Adapts AdClickHandler results to an IDeepLinkCallback. It forwards the success time, the failure
 * reason and dialog prompts, drops the model argument and ignores dismiss.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.view.IDeepLinkCallback;

public final class ControllerListener implements AdClickHandler.ClickCallback {

    public final IDeepLinkCallback callback;

    public ControllerListener(IDeepLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onJumpSuccess(AxNativeModel model, long ms) {
        // The callback is used without a null check; runClickAction only builds this listener with
        // a non-null callback.
        this.callback.onDeepLinkJumpSuccess(ms);
    }

    @Override
    public final void onJumpFail(AxNativeModel model, String reason) {
        this.callback.onDeepLinkJumpFail(reason);
    }

    @Override
    public final void onAskDialog() {
        this.callback.onAskDialog();
    }

    @Override
    public final void onDismiss() {
    }

}
