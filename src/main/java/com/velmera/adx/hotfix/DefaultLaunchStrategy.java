/*
 * Launch strategy that starts the intent straight from the activity, returning true on success and
 * false after logging any exception, which makes DeepLinkHandler try its direct fallback; its name
 * is "r0".
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;

/**
 * 默认拉取Deep Link：Default Launch
 */
public final class DefaultLaunchStrategy implements IntentHandler {
    private static final String TAG = "DefaultLaunch";

    @Override
    public boolean handle(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            AdLogger.debug(TAG, "Deeplink launched with default strategy");
            return true;
        } catch (Exception e) {
            AdLogger.error(TAG, e);
            return false;
        }
    }

    @Override
    public String getName() {
        return "r0";
    }

}
