package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.model.AxNativeModel;

public final class DeepLinkOpener implements ClickChainHandler {
    public AdClickHandler.ClickCallback listener;

    /**
     * listener may be null. Each handle call then wraps its own callback.
     */
    public DeepLinkOpener(DeepTrackingClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void handle(Context context, AxNativeModel model, SimpleCallback completion) {
        try {
            AdClickHandler.ClickCallback given = listener != null ? listener : new DeepLinkListener(completion);
            // A listener handed in gets every event as it is; a failed jump also completes the
            // chain, so the next handler runs.
            AdClickHandler.ClickCallback callback = given instanceof DeepLinkListener ? given : new AdClickHandler.ClickCallback() {
                @Override
                public void onAskDialog() {
                    given.onAskDialog();
                }

                @Override
                public void onJumpFail(AxNativeModel m, String reason) {
                    given.onJumpFail(m, reason);
                    completion.onComplete();
                }

                @Override
                public void onJumpSuccess(AxNativeModel m, long duration) {
                    given.onJumpSuccess(m, duration);
                }

                @Override
                public void onDismiss() {
                    given.onDismiss();
                }
            };
            // onDismiss runs before the jump is started.
            callback.onDismiss();
            try {
                DeepLinkHandler.start(context, model, callback);
            } catch (Exception err) {
                // A failed start goes through onJumpFail, which completes the chain.
                callback.onJumpFail(model, err.getMessage());
            }
        } catch (Exception err) {
            AdLogger.error(ErrorFormatter.appendMessage(err, new StringBuilder("openDeepLink failed::")));
            // Reached only when something outside the start call throws, such as onDismiss or
            // onJumpFail.
            completion.onComplete();
        }
    }
}
