/* Stand-in for the maker's utility library (not served by any registry): only what the SDK calls. */
package com.velmera.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.velmera.sdk.VelmeraSdkConfiguration;

import java.util.Locale;

/** Device and app facts of the host Application, as header text. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    private static Context context() {
        return VelmeraSdkConfiguration.getApplication();
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String sw() {
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return String.valueOf(dm.widthPixels);
    }

    public static String sh() {
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return String.valueOf(dm.heightPixels);
    }

    public static String getAppName() {
        CharSequence label = context().getApplicationInfo().loadLabel(context().getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAppVersion() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
