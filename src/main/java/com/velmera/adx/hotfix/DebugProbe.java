/*
 * Reports two debugging signals as booleans: whether the app's ApplicationInfo flags mark it
 * debuggable, and whether the system adb_enabled setting is above zero. If a lookup throws, the
 * method prints the message to stderr and returns false.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

/**
 * 调试检测工具类，用于检测设备是否处于调试模式
 */
public final class DebugProbe {

    /**
     * 检测应用是否可调试
     *
     * @param context 上下文
     * @return true表示应用可调试，false表示不可调试
     */
    public static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * 检测设备是否启用了USB调试
     *
     * @param context 上下文
     * @return true表示USB调试已启用，false表示未启用
     */
    public static boolean isAdbEnabled(Context context) {
        try {
            // A missing setting reads as the default 0, so it reports false.
            return Settings.Secure.getInt(
                    context.getContentResolver(),
                    "adb_enabled",
                    0) > 0;
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return false;
    }
}
