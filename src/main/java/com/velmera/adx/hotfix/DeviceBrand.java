package com.velmera.adx.hotfix;

import android.os.Build;

import java.util.Locale;

/**
 * Device brand for picking a deep-link launch route.
 */
public final class DeviceBrand {

    /**
     * Lower-cased brand and manufacturer, e.g. "honor huawei", so a check on either name matches.
     */
    public static String getBrand() {
        // Locale.ROOT keeps lower-casing the same in every locale; in Turkish, "I" would otherwise
        // become a dotless i.
        return (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase(Locale.ROOT);
    }
}
