/*
 * Reads the current wall-clock time in milliseconds, the Android ID from the shared device
 * controller, and the OS release string into local variables.
 */
package com.velmera.adx.hotfix;

import android.os.Build;

import com.velmera.common.device.DeviceCommon;

/**
 * 读取时间戳、Android ID 与系统版本（结果未使用）。
 */
public final class DeviceInfoReader {

    public static void readDeviceInfo() {
        long ts_time = System.currentTimeMillis();
        String androidId = DeviceCommon.Instance.getCommonCustomController().getAndroidId();
        String osV = Build.VERSION.RELEASE;
    }
}
