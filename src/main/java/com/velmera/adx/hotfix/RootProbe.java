package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velmera.adx.model.ProcFile;

/**
 * Root signs: su binaries, root manager apps, insecure build properties, a writable /system.
 */
public final class RootProbe {

    /** Places where a su binary or root app is usually installed. */
    public static final String[] paths = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
            "/system/app/Superuser.apk"};

    private static final String[] ROOT_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.kingroot.kinguser"};

    /**
     * True when a root manager app is installed.
     */
    public static boolean hasRootPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : ROOT_PACKAGES) {
            try {
                // getPackageInfo throws when the package is not installed, so the first package
                // found returns true.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * True for a debuggable or insecure build (ro.debuggable=1 or ro.secure=0).
     */
    public static boolean hasRootProperty() {
        // A null property fails both equals checks, so a missing property counts as not rooted.
        return "1".equals(DeviceInfo.getSystemProperty("ro.debuggable"))
                || "0".equals(DeviceInfo.getSystemProperty("ro.secure"));
    }

    /**
     * True when /proc/mounts shows /system mounted read-write.
     */
    public static boolean isSystemReadWrite() {
        try {
            for (String line : ProcFile.readFileText("/proc/mounts").split("\n")) {
                // Fields in /proc/mounts are device, mount point, type and options, so parts[1] is
                // the mount point and parts[3] the options.
                String[] parts = line.split(" ");
                // The length check skips short lines, such as a trailing empty one.
                if (parts.length > 3 && "/system".equals(parts[1]) && parts[3].startsWith("rw")) {
                    return true;
                }
            }
        } catch (Throwable t) {
            // Any read or parse failure yields false.
            System.err.println(t.getMessage());
        }
        return false;
    }
}
