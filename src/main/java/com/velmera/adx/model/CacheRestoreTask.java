/*
 * Warms a shared DeviceInfo from SharedPreferences, then hands off fresh collection. run first
 * restores cached fields synchronously, but only into fields that are still empty and only when
 * DeviceInfo.isCacheValid accepts the stored markers. It then posts a UserAgentLoader to the main
 * handler and a DeviceInfoInitializer to the worker. The DeviceInfo getters query the system only
 * for fields they find empty, so values restored here are returned as they are by the later
 * collection.
 */
package com.velmera.adx.model;

import android.content.Context;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.AxHandler;
import com.velmera.adx.hotfix.PrefsStore;
import com.velmera.adx.hotfix.SafeRunnable;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.util.StringUtils;
import com.velmera.common.device.CommonCustomController;

/**
 * 从SP恢复设备字段缓存，并衔接主线程UA读取与后台设备信息采集。
 * <p>
 * 具体流程：恢复缓存 → 主线程取UA并写回 → 提交DeviceInfoInitializer
 */
public final class CacheRestoreTask implements Runnable {
    /**
     * The instance filled in place. Every step of run writes into this same object, so the loader
     * and the initializer see what restoreCache set.
     */
    final DeviceInfo deviceInfo;
    final Context appCtx;

    public CacheRestoreTask(DeviceInfo deviceInfo, Context appCtx) {
        this.deviceInfo = deviceInfo;
        this.appCtx = appCtx;
    }

    @Override
    public final void run() {
        // The restore must finish before the two posts below, so the worker's getters find the
        // restored values and skip querying the system again.
        restoreCache();
        readUaAndSave();
        // Background collection, the device ID refresh and persistCache all happen inside
        // DeviceInfoInitializer on the worker.
        AxHandler.postToWorker(new DeviceInfoInitializer(deviceInfo, appCtx));
    }

    /**
     * 从SP恢复UA/版本/设备ID等字段缓存，缓存校验通过后生效。
     */
    private void restoreCache() {
        try {
            // A mismatch in schema, build fingerprint, SDK constant or app version aborts the
            // whole restore, so values stored under another build or app version are not loaded.
            if (!DeviceInfo.isCacheValid()) {
                return;
            }
            // Each field is filled only when empty, so a value already in memory wins over the
            // stored one. An empty stored value also leaves the field untouched.
            if (StringUtils.isEmpty(deviceInfo.userAgent)) {
                String cachedUa = PrefsStore.getPrefs().getString("spDevUa", "");
                if (!StringUtils.isEmpty(cachedUa)) {
                    deviceInfo.userAgent = cachedUa;
                }
            }
            if (StringUtils.isEmpty(deviceInfo.hmsCoreVersion)) {
                String cached = PrefsStore.getPrefs().getString("spDevHmsCoreVer", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.hmsCoreVersion = cached;
                }
            }
            if (StringUtils.isEmpty(deviceInfo.agVersionCode)) {
                String cached = PrefsStore.getPrefs().getString("spDevHuaweiAgVer", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.agVersionCode = cached;
                }
            }
            if (StringUtils.isEmpty(deviceInfo.appStoreVersion)) {
                String cached = PrefsStore.getPrefs().getString("spDevAppStoreVer", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.appStoreVersion = cached;
                }
            }
            if (StringUtils.isEmpty(deviceInfo.romVersion)) {
                String cached = PrefsStore.getPrefs().getString("spDevRomVer", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.romVersion = cached;
                }
            }
            if (StringUtils.isEmpty(deviceInfo.updateMark)) {
                String cached = PrefsStore.getPrefs().getString("spDevUpdateMark", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.updateMark = cached;
                }
            }
            if (StringUtils.isEmpty(deviceInfo.initTime)) {
                String cached = PrefsStore.getPrefs().getString("spDevInitTime", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.initTime = cached;
                }
            }
            if (StringUtils.isEmpty(deviceInfo.sysFileTime)) {
                String cached = PrefsStore.getPrefs().getString("spDevSysFileTime", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.sysFileTime = cached;
                }
            }
            // restore device ids per current custom controller
            CommonCustomController cc = null;
            // A failed controller lookup is swallowed and cc stays null. That skips restoring
            // every device ID below, while the plain fields above are already restored.
            try {
                cc = AxAdSdk.getInstance().getAxInitConfig().getCommonCustomController();
            } catch (Throwable ignored) {
            }
            // A device ID comes back from the cache only while the controller still grants it. For
            // example, with isCanUseOaid false the stored OAID stays in prefs but is not loaded.
            if (cc != null && cc.isCanUseOaid() && StringUtils.isEmpty(deviceInfo.oaid)) {
                String cached = PrefsStore.getPrefs().getString("spDevOaid", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.oaid = cached;
                }
            }
            if (cc != null && cc.isCanUseAndroidId() && StringUtils.isEmpty(deviceInfo.androidId)) {
                String cached = PrefsStore.getPrefs().getString("spDevAndroidId", "");
                if (!StringUtils.isEmpty(cached)) {
                    deviceInfo.androidId = cached;
                }
            }
            // IMEI and MAC are restored together under the one phone-state check.
            if (cc != null && cc.isCanUsePhoneState()) {
                if (StringUtils.isEmpty(deviceInfo.imei)) {
                    String cached = PrefsStore.getPrefs().getString("spDevImei", "");
                    if (!StringUtils.isEmpty(cached)) {
                        deviceInfo.imei = cached;
                    }
                }
                if (StringUtils.isEmpty(deviceInfo.mac)) {
                    String cached = PrefsStore.getPrefs().getString("spDevMac", "");
                    if (!StringUtils.isEmpty(cached)) {
                        deviceInfo.mac = cached;
                    }
                }
            }
        } catch (Throwable t) {
            // A failure mid-restore is logged and keeps the fields restored so far. run still goes
            // on to the UA read and the collection.
            AdLogger.logError(t);
        }
    }

    /**
     * 在主线程读取WebView UA，写回内存并在子线程持久化到SP。
     */
    private void readUaAndSave() {
        // The loader reads the WebView UA on the main thread. If the UA is non-empty, it
        // overwrites the restored value and queues UserAgentSaver to store it.
        UserAgentLoader task = new UserAgentLoader(deviceInfo, appCtx);
        try {
            AxHandler.mainHandler.post(new SafeRunnable(task));
        } catch (Throwable t) {
            // If posting fails, the UA keeps whatever restoreCache set, possibly empty.
            AdLogger.logError(t);
        }
    }
}
