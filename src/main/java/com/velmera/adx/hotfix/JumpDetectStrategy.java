package com.velmera.adx.hotfix;

import android.app.Activity;

public interface JumpDetectStrategy {

    interface DetectCallback {
        void onLoadError(String errorMsg);

        void onTimeRemaining(long ttlMillis);

        void onAskDialog();
    }

    /**
     * Returns nothing, so every result arrives through the callback.
     */
    void load(Activity activity, String posId, AdConfig2 config, DetectCallback callback);

    void release();
}
