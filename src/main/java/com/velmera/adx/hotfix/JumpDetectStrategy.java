/*
 * Deep-link check contract: load reports through DetectCallback as not detected with a code,
 * detected with a stay time, or ask dialog.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;

public interface JumpDetectStrategy {

    interface DetectCallback {
        void onNotDetected(String code);

        void onDetected(long stayMillis);

        void onAskDialog();
    }

    void load(Activity activity, String deepUrl, DeepLinkConfig config, DetectCallback callback);

    void release();
}
