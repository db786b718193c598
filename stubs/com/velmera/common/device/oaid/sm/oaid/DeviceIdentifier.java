/* Stand-in for the maker's common device library (not served by any registry): only what the SDK calls. */
package com.velmera.common.device.oaid.sm.oaid;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    /** No OAID provider exists here, so the OAID is always empty. */
    public static String getOAID(Context context) {
        return "";
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
