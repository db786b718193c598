/*
 * Adapts the bridge HTTP callback to the log-upload callback. Success hands back the same log list
 * that was sent, and failure is reported without the code or message.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.sdk.bridge.BridgeAdLogTask;
import com.velmera.adx.sdk.bridge.BridgeHttpCallback;
import com.velmera.media.model.BaseBean;

import java.util.List;

public final class ReportUploadCallback implements BridgeHttpCallback<BaseBean<String>> {
    public final BridgeAdLogTask.OnUploadCallback callback;
    public final List logs;

    public ReportUploadCallback(BridgeAdLogTask.OnUploadCallback callback, List logs) {
        this.callback = callback;
        this.logs = logs;
    }

    public final void onSuccess(BaseBean<String> bean) {
        this.callback.onSuccess(this.logs);
    }

    public final void onFailure(int code, String message) {
        this.callback.onFailure();
    }
}
