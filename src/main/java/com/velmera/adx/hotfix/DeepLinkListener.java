package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.DeepBean;
import com.velmera.adx.sdk.bridge.ThreadBridge;

import java.util.List;

/**
 * Fires deep-link trackers on success and completes the callback on failure. Dismiss and dialog
 * events are ignored.
 */
public final class DeepLinkListener implements AdClickHandler.ClickCallback {
    public final SimpleCallback callback;

    public DeepLinkListener(SimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onJumpSuccess(AxNativeModel model, long duration) {
        DeepBean deepInfo = model.deepInfo;
        if (deepInfo != null) {
            List<String> trackers = deepInfo.deepTrackers;
            // Trackers run on the HTTP pool with no view. Success never calls onComplete.
            ThreadBridge.getHttpPool().execute(new TrackingTask(trackers, null));
        }
    }

    @Override
    public final void onJumpFail(AxNativeModel model, String cause) {
        this.callback.onComplete();
    }

    @Override
    public final void onAskDialog() {
    }
}
