package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.model.AxNativeModel;

public final class DeepLinkOpener2 implements NativeDeepLinkHandler {
    public AdClickHandler.ClickCallback listener;

    /**
     * listener may be null. handle then wraps its callback once and keeps that listener for later
     * calls.
     */
    public DeepLinkOpener2(AdEventListener2 listener) {
        this.listener = listener;
    }

    @Override
    public final void handle(Context context, AxNativeModel model, SimpleCallback l) {
        try {
            if (listener == null) {
                listener = new DeepLinkListener(l);
            }
            AdClickHandler.ClickCallback callback = listener;
            // onDismiss runs before the jump is started.
            callback.onDismiss();
            try {
                DeepLinkHandler.start(context, model, callback);
            } catch (Exception err) {
                // A failed start goes through onJumpFail. In DeepLinkListener that calls
                // onComplete.
                callback.onJumpFail(model, err.getMessage());
            }
        } catch (Exception err) {
            AdLogger.error(ErrorFormatter.appendMessage(err, new StringBuilder("openDeepLink failed::")));
            // Reached only when something outside the start call throws, such as onDismiss or
            // onJumpFail.
            l.onComplete();
        }
    }
}
