package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The host app's name and version, read from its package; "" (or 0) when unknown. */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * Flags 0 asks for the basic package fields only. NameNotFoundException is thrown up and
     * caught by each caller.
     */
    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            String name = packageInfo(context).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppName(Context context) {
        try {
            // loadLabel falls back to the package name when the app has no label.
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
