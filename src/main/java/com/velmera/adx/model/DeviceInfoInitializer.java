/*
 * Runs as the worker-side step posted by CacheRestoreTask. It calls the getters to fill any empty
 * cacheable fields, refreshes the controller-gated IDs and saves last, so persistCache writes what
 * these calls just filled. An exception is logged and skips the remaining calls, including the
 * save.
 */
package com.velmera.adx.model;

import android.content.Context;

import com.velmera.adx.hotfix.AdLogger;

/**
 * 依次采集设备字段、按授权刷新设备ID，并将结果写入SP缓存。
 */
public final class DeviceInfoInitializer implements Runnable {

    final DeviceInfo deviceInfo;
    final Context ctx;

    public DeviceInfoInitializer(DeviceInfo deviceInfo, Context ctx) {
        this.deviceInfo = deviceInfo;
        this.ctx = ctx;
    }

    @Override
    public final void run() {
        try {
            deviceInfo.getHmsCoreVersion(ctx);
            deviceInfo.getAgVersionCode(ctx);
            deviceInfo.getAppStoreVersion(ctx);
            deviceInfo.getRomVersion();
            deviceInfo.getInitTime();
            deviceInfo.getSysFileTime();
            deviceInfo.getUpdateMark();
            deviceInfo.getBootMark();
            deviceInfo.refreshDeviceIds(ctx);

            deviceInfo.persistCache(ctx);
        } catch (Throwable t) {
            AdLogger.logError(t);
        }
    }
}
