package com.velmera.adx.hotfix;

import android.app.Activity;

public interface SplashAdLoader {

    interface LoadCallback {
        void onLoadError(String errorMsg);

        void onTimeRemaining(long ttlMillis);

        void onAskDialog();
    }

    /**
     * Returns nothing, so every result arrives through the callback.
     */
    void load(Activity activity, String posId, DeepLinkConfig config, LoadCallback callback);

    void release();
}
