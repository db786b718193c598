package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.bridge.ThreadBridge;

/**
 * The click callback an AdInteractionController hands to AdClickHandler.judgeAdClick. Events go on
 * to the controller's listener when there is one; a successful jump also fires the deep trackers
 * the controller kept at click time.
 */
public final class DeepTrackingClickCallback implements AdClickHandler.ClickCallback {
    public final AdInteractionController controller;
    public final ControllerListener listener;

    public DeepTrackingClickCallback(AdInteractionController controller, ControllerListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onAskDialog() {
        if (listener != null) {
            listener.onAskDialog();
        }
    }

    @Override
    public final void onJumpFail(AxNativeModel model, String reason) {
        if (listener != null) {
            listener.onJumpFail(model, reason);
        }
    }

    @Override
    public final void onJumpSuccess(AxNativeModel model, long duration) {
        // deepTrackers is set only on the controller's first click and only when the model had
        // deepInfo, so otherwise no tracking is sent.
        if (controller.deepTrackers != null) {
            // Sent on the HTTP pool, off the thread that reports the success.
            ThreadBridge.getHttpPool().execute(new TrackingTask(controller.deepTrackers, null));
        }
        // Trackers are queued before the listener hears of success, and also when there is no
        // listener.
        if (listener != null) {
            listener.onJumpSuccess(model, duration);
        }
    }

    @Override
    public final void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
