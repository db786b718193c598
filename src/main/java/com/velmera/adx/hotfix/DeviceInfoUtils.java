package com.velmera.adx.hotfix;

import android.content.Context;
import android.provider.Settings;

/**
 * Device settings read for the risk report.
 */
public final class DeviceInfoUtils {

    /**
     * The enabled accessibility services as the system lists them ("pkg/.Service:pkg2/.Other");
     * "" when none are enabled.
     */
    public static String getEnabledAccessibilityServices(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Settings.Secure gives null when the setting was never written; that is turned into "" as
        // well.
        return services == null ? "" : services;
    }
}
