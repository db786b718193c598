/*
 * Holds device attributes for ad requests as lazily filled fields on one shared instance. Each
 * getter tests its field, with StringUtils.isEmpty or against zero for screen values, and queries
 * the system only then, so a found or restored value is reused. persistCache writes the non-empty
 * fields plus four validation markers, which isCacheValid compares on the next start.
 * refreshDeviceIds rewrites or clears the controller-gated identifiers and their stored copies.
 * The static helpers hash strings and read memory, disk and device name without touching instance
 * state.
 */
package com.velmera.adx.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.AppInfo;
import com.velmera.adx.hotfix.MacAddressUtils;
import com.velmera.adx.hotfix.MarketPackageFinder;
import com.velmera.adx.hotfix.PrefsStore;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.ContextHolder;
import com.velmera.adx.util.StringUtils;
import com.velmera.common.device.CommonCustomController;
import com.velmera.common.device.oaid.sm.oaid.DeviceIdentifier;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DeviceInfo deviceInfo;
    private String systemLanguage;
    /**
     * Package-private fields like this one are written directly by CacheRestoreTask and
     * UserAgentLoader, bypassing the getters.
     */
    String appStoreVersion;
    private double screenDensity;
    private int screenWidthPx;
    private int screenHeightPx;
    private String deviceBrand;
    private String systemModel;
    private String osVersion;
    /**
     * Volatile because UserAgentLoader writes it on the main thread while other threads read it.
     */
    volatile String userAgent;
    String mac;
    String imei;

    private String mediaPaid;
    private String imsi;
    String androidId;
    private String imeiMd5;
    private String androidIdMd5;
    String romVersion;
    String updateMark;
    String initTime;
    private String bootTime;
    private String bootMark;
    String sysFileTime;
    private String clientTime;
    String hmsCoreVersion;
    private String manufacturer;
    String oaid;
    String agVersionCode;

    public String getSystemLanguage() {
        if (StringUtils.isEmpty(systemLanguage)) {
            systemLanguage = Locale.getDefault().getLanguage();
        }
        return systemLanguage;
    }

    public String getAppStoreVersion(Context context) {
        if (StringUtils.isEmpty(appStoreVersion)) {
            appStoreVersion = MarketPackageFinder.getMarketVersionCode(context);
        }
        return appStoreVersion;
    }

    /**
     * Zero means unknown, so a reported density of zero repeats the query on every call.
     */
    public double getScreenDensity(Context context) {
        if (screenDensity == 0) {
            screenDensity = StringUtils.str2double("" + context.getResources().getDisplayMetrics().density);
        }
        return screenDensity;
    }

    /**
     * Reads DisplayMetrics into a {height, width} pair and keeps index 1. With no WindowManager
     * the pair is {0, 0}, so the field stays 0 and the next call queries again.
     */
    public int getScreenWidthPx(Context context) {
        if (screenWidthPx == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            int[] wh;
            if (wm == null) {
                wh = new int[2];
            } else {
                wm.getDefaultDisplay().getMetrics(metrics);
                wh = new int[]{metrics.heightPixels, metrics.widthPixels};
            }
            screenWidthPx = wh[1];
        }
        return screenWidthPx;
    }

    /**
     * Builds the same pair as the width getter but keeps index 0. For example, metrics 2400 tall
     * by 1080 wide give {2400, 1080} and a height of 2400.
     */
    public int getScreenHeightPx(Context context) {
        if (screenHeightPx == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            int[] wh;
            if (wm == null) {
                wh = new int[2];
            } else {
                wm.getDefaultDisplay().getMetrics(metrics);
                wh = new int[]{metrics.heightPixels, metrics.widthPixels};
            }
            screenHeightPx = wh[0];
        }
        return screenHeightPx;
    }

    public String getDeviceBrand() {
        if (StringUtils.isEmpty(deviceBrand)) {
            deviceBrand = Build.BRAND;
        }
        return deviceBrand;
    }

    public String getSystemModel() {
        if (StringUtils.isEmpty(systemModel)) {
            systemModel = Build.MODEL;
        }
        return systemModel;
    }

    public String getOsVersion() {
        if (StringUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    public String getUserAgent(Context context) {
        if (StringUtils.isEmpty(userAgent)) {
            userAgent = com.velmera.adx.hotfix.DeviceInfo.getUserAgent(context);
        }
        return userAgent;
    }

    public String getMac(Context ctx) {
        if (StringUtils.isEmpty(mac)) {
            mac = MacAddressUtils.getMacAddress(ctx);
        }
        return mac;
    }

    public String getImei(Context ctx) {
        if (StringUtils.isEmpty(imei)) {
            imei = com.velmera.adx.hotfix.DeviceInfo.getImei(ctx);
        }
        return imei;
    }

    /**
     * Joins three 32-character MD5 hex digests with dashes, 98 characters in all when each hash
     * succeeds. It calls the three time getters, so their cached values feed it, and a failed hash
     * leaves an empty segment between the dashes.
     */
    public String getMediaPaid() {
        if (StringUtils.isEmpty(mediaPaid)) {
            String init = getInitTime();
            String sys = getSysFileTime();
            String boot = getBootTime();
            mediaPaid = md5(init) + "-" + md5(sys) + "-" + md5(boot);
        }
        return mediaPaid;
    }

    public String getImsi(Context ctx) {
        if (StringUtils.isEmpty(imsi)) {
            imsi = com.velmera.adx.hotfix.DeviceInfo.getSubscriberId(ctx);
        }
        return imsi;
    }

    public String getRomVersion() {
        if (StringUtils.isEmpty(romVersion)) {
            romVersion = com.velmera.adx.hotfix.DeviceInfo.getRomVersion();
        }
        return romVersion;
    }

    public String getUpdateMark() {
        if (StringUtils.isEmpty(updateMark)) {
            updateMark = com.velmera.adx.hotfix.DeviceInfo.getDataDirTimestamp();
        }
        return updateMark;
    }

    /**
     * Takes the data directory's last-modified time in seconds with six decimals, e.g. 1500 ms
     * becomes "1.500000". On an exception the current time is used instead.
     */
    public String getInitTime() {
        if (StringUtils.isEmpty(initTime)) {
            try {
                long androidLastModified = Environment.getDataDirectory().lastModified();
                double timestamp = androidLastModified / 1000.0;
                initTime = String.format("%.6f", timestamp);
            } catch (Exception e) {
                double timestamp = System.currentTimeMillis() / 1000.0;
                initTime = String.format("%.6f", timestamp);
            }
        }
        return initTime;
    }

    /**
     * The boot moment is wall clock minus time since boot, truncated to whole seconds. For
     * example, 10,000,000 ms minus 4,000,500 ms is 5,999,500 ms, stored as "5999".
     */
    public String getBootTime() {
        if (StringUtils.isEmpty(bootTime)) {
            long bootTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            bootTimestamp = bootTimestamp / 1000;
            bootTime = String.valueOf(bootTimestamp);
        }
        return bootTime;
    }

    /**
     * Reads only the first line of the kernel boot id. A file with no line stores null, and a read
     * error stores the empty string.
     */
    public String getBootMark() {
        if (StringUtils.isEmpty(bootMark)) {
            String str = "";
            String result;
            try (FileReader fileReader = new FileReader("/proc/sys/kernel/random/boot_id")) {
                String line = new BufferedReader(fileReader, 8192).readLine();
                if (line == null) {
                    result = null;
                } else {
                    if (!StringUtils.isEmpty(line)) {
                        str = line;
                    }
                    // Keeps at most 29 characters, e.g. a 36-character line keeps characters 0
                    // through 28.
                    result = str.length() > 29 ? str.substring(0, 29) : str;
                }
            } catch (Exception e) {
                result = str;
            }
            bootMark = result;
        }
        return bootMark;
    }

    public String getSysFileTime() {
        if (StringUtils.isEmpty(sysFileTime)) {
            try {
                // Build.TIME is in milliseconds. It is divided by 1000 and printed with six
                // decimals, the same format as initTime.
                long androidLastModified = Build.TIME;
                double timestamp = androidLastModified / 1000.0;
                sysFileTime = String.format("%.6f", timestamp);
            } catch (Exception e) {
                sysFileTime = "";
            }
        }
        return sysFileTime;
    }

    /**
     * Formatted once and then cached, so later calls return the first call's time, not the current
     * one. The Z pattern appends the zone offset, such as +0800.
     */
    public String getClientTime() {
        if (StringUtils.isEmpty(clientTime)) {
            try {
                Date date = new Date();
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
                sdf.setTimeZone(TimeZone.getDefault());
                clientTime = sdf.format(date);
            } catch (Exception e) {
                AdLogger.logError(e);
                clientTime = "";
            }
        }
        return clientTime;
    }

    /**
     * Looks up the version code of a fixed package through the helper. Null or an exception is
     * stored as the empty string rather than null.
     */
    public String getHmsCoreVersion(Context context) {
        if (StringUtils.isEmpty(hmsCoreVersion)) {
            try {
                String versionCode = com.velmera.adx.hotfix.DeviceInfo.getVersionCode(context, "com.huawei.hwid");
                hmsCoreVersion = versionCode != null ? versionCode : "";
            } catch (Exception e) {
                AdLogger.logError(e);
                hmsCoreVersion = "";
            }
        }
        return hmsCoreVersion;
    }

    public String getManufacturer() {
        if (StringUtils.isEmpty(manufacturer)) {
            manufacturer = com.velmera.adx.hotfix.DeviceInfo.getManufacturer();
        }
        return manufacturer;
    }

    /**
     * Same lookup as getHmsCoreVersion for a different fixed package, with the same empty-string
     * fallback.
     */
    public String getAgVersionCode(Context context) {
        if (StringUtils.isEmpty(agVersionCode)) {
            try {
                String versionCode = com.velmera.adx.hotfix.DeviceInfo.getVersionCode(context, "com.huawei.appmarket");
                agVersionCode = versionCode != null ? versionCode : "";
            } catch (Exception e) {
                AdLogger.logError(e);
                agVersionCode = "";
            }
        }
        return agVersionCode;
    }

    /**
     * 将当前非空内存值及缓存校验信息写入SP，供下次CacheRestoreTask恢复。
     */
    public void persistCache(Context context) {
        // Only non-empty fields are written, so a failed lookup never replaces a stored value with
        // an empty one. The UA and the device IDs are stored elsewhere, by UserAgentSaver and
        // refreshDeviceIds.
        try {
            if (!StringUtils.isEmpty(hmsCoreVersion)) {
                PrefsStore.putString("spDevHmsCoreVer", hmsCoreVersion);
            }
            if (!StringUtils.isEmpty(agVersionCode)) {
                PrefsStore.putString("spDevHuaweiAgVer", agVersionCode);
            }
            if (!StringUtils.isEmpty(appStoreVersion)) {
                PrefsStore.putString("spDevAppStoreVer", appStoreVersion);
            }
            if (!StringUtils.isEmpty(romVersion)) {
                PrefsStore.putString("spDevRomVer", romVersion);
            }
            if (!StringUtils.isEmpty(updateMark)) {
                PrefsStore.putString("spDevUpdateMark", updateMark);
            }
            if (!StringUtils.isEmpty(initTime)) {
                PrefsStore.putString("spDevInitTime", initTime);
            }
            if (!StringUtils.isEmpty(sysFileTime)) {
                PrefsStore.putString("spDevSysFileTime", sysFileTime);
            }
            // The validation markers are written after the field values. If a Throwable stops the
            // method earlier, they are not written for this run.
            PrefsStore.putString("spDevCacheSchema", String.valueOf(CACHE_SCHEMA_VERSION));
            PrefsStore.putString("spDevCacheFp", getFingerprint());
            PrefsStore.putString("spDevCacheAppVer", getAppVersion(context));
            // SDK版本号
            PrefsStore.putString("spDevCacheSdkVer", String.valueOf(26080514));
        } catch (Throwable t) {
            AdLogger.logError(t);
        }
    }


    /**
     * 设备缓存schema版本。
     */
    private static final int CACHE_SCHEMA_VERSION = 1;

    /**
     * 校验指纹、SDK版本、APP版本与schema，不一致则不恢复，后续正常采集。
     */
    public static boolean isCacheValid() {
        // Any mismatch returns false. Prefs that were never written give empty strings, which
        // already fail this first comparison against "1".
        try {
            String schemaStored = PrefsStore.getPrefs().getString("spDevCacheSchema", "");
            if (!String.valueOf(CACHE_SCHEMA_VERSION).equals(schemaStored)) {
                return false;
            }

            String fpStored = PrefsStore.getPrefs().getString("spDevCacheFp", "");
            if (!getFingerprint().equals(fpStored)) {
                return false;
            }

            String sdkStored = PrefsStore.getPrefs().getString("spDevCacheSdkVer", "");
            if (!String.valueOf(26080514).equals(sdkStored)) {
                return false;
            }

            String appStored = PrefsStore.getPrefs().getString("spDevCacheAppVer", "");
            // The method is static with no context parameter, so the version comes from the global
            // app context. A null context yields an empty string, and the comparison is then
            // skipped.
            String appCur = getAppVersion(ContextHolder.getGlobalAppContext());
            // 取不到当前APP版本时不作比较
            return StringUtils.isEmpty(appCur) || appCur.equals(appStored);
        } catch (Throwable t) {
            AdLogger.logError(t);
            return false;
        }
    }

    /**
     * 读取系统指纹，失败或为空时返回空串。
     */
    private static String getFingerprint() {
        try {
            String fingerprint = Build.FINGERPRINT;
            return fingerprint == null ? "" : fingerprint;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * 读取当前APP版本号，context为空或失败时返回空串。
     */
    private static String getAppVersion(Context context) {
        try {
            if (context == null) {
                return "";
            }
            // Turns the version code into text, e.g. 42 becomes "42", so it compares with the
            // stored string.
            return String.valueOf(AppInfo.getVersionCode(context));
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * 按当前CommonCustomController重新采集OAID/ANDROID_ID/IMEI/MAC，
     * 授权后立刻写内存并落盘，撤销后清内存并删除SP中的旧值。
     */
    public void refreshDeviceIds(Context ctx) {
        CommonCustomController cc = null;
        try {
            cc = AxAdSdk.getInstance().getAxInitConfig().getCommonCustomController();
        } catch (Throwable ignored) {
        }
        // A missing controller returns before any change, leaving both the in-memory and the
        // stored IDs as they are.
        if (cc == null) {
            return;
        }

        // Each identifier gets its own try, so one failing lookup does not stop the others. IMEI
        // and MAC are the exception: they share the last block.
        try {
            if (cc.isCanUseOaid()) {
                String val = DeviceIdentifier.getOAID(ctx);
                // A granted but empty lookup keeps the previous in-memory and stored value rather
                // than erasing it.
                if (!StringUtils.isEmpty(val)) {
                    oaid = val;
                    PrefsStore.putString("spDevOaid", val);
                }
            } else {
                // A revoked grant clears memory and deletes the stored copy, so CacheRestoreTask
                // has nothing to restore on a later start.
                oaid = "";
                PrefsStore.remove("spDevOaid");
            }
        } catch (Throwable t) {
            AdLogger.logError(t);
        }

        try {
            if (cc.isCanUseAndroidId()) {
                String val = DeviceIdentifier.getAndroidID(ctx);
                if (!StringUtils.isEmpty(val)) {
                    androidId = val;
                    PrefsStore.putString("spDevAndroidId", val);
                }
            } else {
                androidId = "";
                PrefsStore.remove("spDevAndroidId");
            }
        } catch (Throwable t) {
            AdLogger.logError(t);
        }

        try {
            if (cc.isCanUsePhoneState()) {
                String valImei = com.velmera.adx.hotfix.DeviceInfo.getImei(ctx);
                if (!StringUtils.isEmpty(valImei)) {
                    imei = valImei;
                    PrefsStore.putString("spDevImei", valImei);
                }
            } else {
                imei = "";
                PrefsStore.remove("spDevImei");
            }
            if (cc.isCanUseMacAddress()) {
                String valMac = MacAddressUtils.getMacAddress(ctx);
                if (!StringUtils.isEmpty(valMac)) {
                    mac = valMac;
                    PrefsStore.putString("spDevMac", valMac);
                }
            } else {
                mac = "";
                PrefsStore.remove("spDevMac");
            }
        } catch (Throwable t) {
            AdLogger.logError(t);
        }
    }

    /**
     * Hex-encodes each digest byte as two lowercase digits, 32 characters in all. Input bytes use
     * the platform default charset, and a null input or a missing algorithm yields the empty
     * string.
     */
    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Always returns a digest, never the raw name. It hashes the global device-name setting when
     * set, else the model, and the model also when the lookup throws.
     */
    public static String getDeviceName(Context context) {
        try {
            String deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            if (deviceName == null || deviceName.isEmpty()) {
                deviceName = Build.MODEL;
            }
            return md5(deviceName);
        } catch (Exception e) {
            return md5(Build.MODEL);
        }
    }

    /**
     * The unsynchronized test skips the lock once the instance exists. The second test, under the
     * lock, stops two threads from each creating one.
     */
    public static DeviceInfo getInstance() {
        if (deviceInfo == null) {
            synchronized (DeviceInfo.class) {
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Returns total RAM in bytes, or 0 when the service is missing or the call throws.
     */
    public static long getMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                return memoryInfo.totalMem;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Returns the total size in bytes of the filesystem holding the data directory, or 0 on
     * failure.
     */
    public static long getDisk() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getTotalBytes();
        } catch (Exception e) {

        }
        return 0;
    }

}
