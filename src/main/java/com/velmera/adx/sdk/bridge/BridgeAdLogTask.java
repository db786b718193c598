package com.velmera.adx.sdk.bridge;

import com.velmera.media.AdLog;

import java.util.List;

/** Uploads one batch of logs and answers through the callback. */
public interface BridgeAdLogTask {
    void onLogCallback(List<AdLog> list, int sendPriority, OnUploadCallback callback);

    interface OnUploadCallback {
        /**
         * logs should be the AdLog items the server took. Their ids are deleted from the store.
         */
        void onSuccess(List logs);

        void onFailure();
    }
}
