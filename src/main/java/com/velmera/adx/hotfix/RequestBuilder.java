/*
 * Assembles the JSON body of an ad request as a string. buildRequestBody puts the top-level
 * scalars through putSafely, then runs each section builder (device, zone, app, ext, caidpro)
 * through buildWithFallback, so a failing section is logged, reported with code 1003002 and sent
 * as an empty object while the rest still goes out. The section builders read device, app, cache
 * and preference data, and gate identifiers, network and location fields on CommonCustomController
 * flags, falling back to values the host supplies. The finished body has its escaped slashes
 * restored and is logged before it is returned.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velmera.adx.core.manage.ShakeSensorHub;
import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.model.DeviceInfo;
import com.velmera.adx.model.PackInfo;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.ContextHolder;
import com.velmera.adx.util.StringUtils;
import com.velmera.common.device.CommonCustomController;
import com.velmera.common.device.CommonLocation;
import com.velmera.common.device.oaid.sm.oaid.DeviceIdentifier;
import com.velmera.media.VelmeraAdapterError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder {

    /**
     * 构造广告请求体，委托给每个区块构建方法。
     * 任何区块构建失败时记录日志并使用空对象兜底，不影响整体请求
     */
    public static String buildRequestBody(
            final Context context, final String appId, final String zoneId,
            final AdFormatEnum adFormat, final String accessToken
    ) {
        // Each top-level key goes through putSafely, so one failing put is logged and reported
        // without stopping the others.
        final JSONObject node = new JSONObject();
        putSafely(node, "id", appId != null ? appId : "", "id");
        // Version name and version code are fixed literals sent as strings.
        putSafely(node, "sdk_version", "2.0.36", "sdk_version");
        putSafely(node, "sdk_version_code", String.valueOf(26080514), "sdk_version_code");
        putSafely(node, "token", accessToken != null ? accessToken : "", "token");
        // Epoch milliseconds at the moment the body is built.
        putSafely(node, "timestamp", System.currentTimeMillis(), "timestamp");
        // Section builders run lazily inside buildWithFallback; a throw, including a checked
        // exception rethrown through sneakyThrow, leaves that key holding {}.
        putSafely(node, "device",
                buildWithFallback(() -> buildDeviceInfo(context), "device"), "device");
        putSafely(node, "zone",
                buildWithFallback(() -> buildZoneInfo(zoneId, adFormat), "zone"), "zone");
        putSafely(node, "app",
                buildWithFallback(() -> buildAppInfo(context), "app"), "app");
        putSafely(node, "ext",
                buildWithFallback(() -> buildExtInfo(zoneId), "ext"), "ext");
        putSafely(node, "caidpro",
                buildWithFallback(() -> buildSystemInfo(context), "caidpro"), "caidpro");
        // JSONObject.toString writes "/" as "\/", so a user agent "Mozilla/5.0" would read
        // "Mozilla\/5.0"; the replace turns it back into plain slashes.
        final String body = node.toString().replace("\\/", "/");
        AdLogger.logInfo(new Object[]{" ad request body  :  " + body});
        return body;
    }

    /** 构建设备信息区块 */
    public static JSONObject buildDeviceInfo(Context c) {
        // Any Throwable inside is rethrown unchanged via sneakyThrow, so buildWithFallback sees
        // the real cause and substitutes an empty device block.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_type", 1);

            CommonCustomController customController = AxAdSdk.getInstance().getAxInitConfig().getCommonCustomController();
            // Reads the IMEI from the device only when phone-state use is allowed; otherwise takes
            // the value the host supplies through getDevImei.
            String imei = customController.isCanUsePhoneState() ? DeviceInfo.getInstance().getImei(c) : customController.getDevImei();
            // Both imei and its MD5 under "Imei_md5" are left out entirely when the IMEI is empty.
            if (!StringUtils.isEmpty(imei)) {
                jsonObject.put("imei", imei);
                jsonObject.put("Imei_md5", DeviceInfo.md5(imei));
            }
            AdLogger.logInfo(new Object[]{"isCanUseAndroidId : " + customController.isCanUseAndroidId() + ", isCanUseOaid : " + customController.isCanUseOaid()});
            jsonObject.put("android_id", DeviceIdentifier.getAndroidID(c));
            jsonObject.put("oaid", DeviceIdentifier.getOAID(c));

            // Same gate as the IMEI: a device-read MAC when allowed, otherwise the host-supplied
            // address.
            jsonObject.put("mac", customController.isCanUseMacAddress() ? DeviceInfo.getInstance().getMac(c) : customController.getMacAddress());

            jsonObject.put("boot_mark", DeviceInfo.getInstance().getBootMark());
            jsonObject.put("update_mark", DeviceInfo.getInstance().getUpdateMark());
            jsonObject.put("language", DeviceInfo.getInstance().getSystemLanguage());
            jsonObject.put("manu", DeviceInfo.getInstance().getManufacturer());
            jsonObject.put("brand", DeviceInfo.getInstance().getDeviceBrand());
            jsonObject.put("model", DeviceInfo.getInstance().getSystemModel());
            jsonObject.put("width", DeviceInfo.getInstance().getScreenWidthPx(c));
            jsonObject.put("height", DeviceInfo.getInstance().getScreenHeightPx(c));
            // device_type and os_type are fixed at 1.
            jsonObject.put("os_type", 1);
            jsonObject.put("os_version", DeviceInfo.getInstance().getOsVersion());
            jsonObject.put("user_agent", DeviceInfo.getInstance().getUserAgent(c));
            jsonObject.put("density", DeviceInfo.getInstance().getScreenDensity(c));

            // Landscape is sent as 1. Portrait or undefined is sent as 2.
            jsonObject.put("orientation", (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 2);

            // Unlike the IMEI, a disallowed IMSI has no host fallback and is sent as an empty
            // string.
            jsonObject.put("imsi",
                    customController.isCanUsePhoneState() ? DeviceInfo.getInstance().getImsi(c) : "");
            // Milliseconds since boot, counting time spent in deep sleep.
            jsonObject.put("boot_time", android.os.SystemClock.elapsedRealtime());

            jsonObject.put("store_vc", DeviceInfo.getInstance().getAppStoreVersion(c));

            // hms_core_version and huawei_ag_version are added only when an HMS core version
            // string is found.
            String hmsCoreVersion = DeviceInfo.getInstance().getHmsCoreVersion(c);
            if (!StringUtils.isEmpty(hmsCoreVersion)) {
                jsonObject.put("hms_core_version", hmsCoreVersion);
                jsonObject.put("huawei_ag_version", DeviceInfo.getInstance().getAgVersionCode(c));
            }
            jsonObject.put("client_time", DeviceInfo.getInstance().getClientTime());
            jsonObject.put("rom_version", DeviceInfo.getInstance().getRomVersion());
            jsonObject.put("app_store_version", DeviceInfo.getInstance().getAppStoreVersion(c));

            // The inner try means a failure part-way keeps whatever network fields were already
            // set, and net_work is still added.
            JSONObject networkObj = new JSONObject();
//            网络信息
            try {
                // The ip field is always this fixed literal.
                networkObj.put("ip", "203.0.113.10");
                // When IP use is disallowed, ip_v6 takes the host-supplied getIP value while
                // isp_type and network_type become empty strings.
                networkObj.put("ip_v6", customController.isCanUseIP() ? com.velmera.adx.hotfix.DeviceInfo.getIpv6Addresses() : customController.getIP());
                networkObj.put("isp_type", customController.isCanUseIP() ? com.velmera.adx.hotfix.DeviceInfo.getOperatorId(c) : "");
                networkObj.put("network_type", customController.isCanUseIP() ? com.velmera.adx.hotfix.DeviceInfo.getNetworkType(c) : "");
            } catch (Throwable e) {
                AdLogger.logWarn(e);
            }
            jsonObject.put("net_work", networkObj);

            JSONObject geoObj = new JSONObject();
//            定位信息
            try {
                if(customController.isCanUseLocation()){
                    // The LocationFetcher singleton is created lazily on the first request that
                    // may use location.
                    if(LocationFetcher.instance==null){
                        LocationFetcher.instance=new LocationFetcher(c);
                    }
                    LocationFetcher fetcher = LocationFetcher.instance;
                    // 优先使用 GPS，其次网络定位
                    List<String> providers = fetcher.locationManager.getProviders(true);
                    // Picks gps if enabled, else network; with neither, no lookup happens and geo
                    // stays {}.
                    String provider = null;
                    if (providers.contains("gps")) {
                        provider = "gps";
                    } else if (providers.contains("network")) {
                        provider = "network";
                    }
                    Location lastKnownLocation = null;
                    if (provider != null) {
                        lastKnownLocation = fetcher.locationManager.getLastKnownLocation(provider);
                    }
                    // Only the last known fix is sent, so lat and lon are absent when the provider
                    // has none.
                    if(lastKnownLocation!=null){
                        geoObj.put("lat", lastKnownLocation.getLatitude());
                        geoObj.put("lon", lastKnownLocation.getLongitude());
                    }
                    if(LocationFetcher.instance==null){
                        LocationFetcher.instance=new LocationFetcher(c);
                    }
                    // The no-op callback means this fresh request feeds nothing into the current
                    // body; this call reads only the last known fix.
                    LocationFetcher.instance.requestLocation(new NoOpLocationCallback());
                }else {
                    // When location use is disallowed, the host-supplied location is sent if there
                    // is one.
                    if(customController.getLocation()!=null){
                        CommonLocation location = customController.getLocation();
                        geoObj.put("lat", location.getLatitude());
                        geoObj.put("lon", location.getLongitude());
                    }
                }

            } catch (Throwable e) {
                AdLogger.logWarn(e);
            }
            // geo is always present, possibly empty.
            jsonObject.put("geo", geoObj);
            return jsonObject;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * 构建应用信息
     */
    public static JSONObject buildAppInfo(Context c) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_id", AxAdSdk.getInstance().getAxInitConfig().getAppId());
        String packageName = null;
        // With a null Context, or if getPackageName throws, packageName stays null, and
        // JSONObject.put with a null value removes the key, so bundle is then absent.
        synchronized (AppInfo.class) {
            if (c != null) {
                try {
                    packageName = c.getPackageName();
                } catch (Exception e) {
                    AdLogger.logWarn(e);
                }
            }
        }
        jsonObject.put("bundle", packageName);
        jsonObject.put("version", AppInfo.getAppVersion(c));
        jsonObject.put("app_name", AppInfo.getAppName(c));
        return jsonObject;
    }

    /** 构建系统信息区块 */
    public static JSONObject buildSystemInfo(Context context) throws JSONException {
        // Stays empty when the offset lookup below throws.
        String timeZone = "";
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("media_paid", DeviceInfo.getInstance().getMediaPaid());
        jsonObject.put("bootTimeInSec", DeviceInfo.getInstance().getBootTime());
        jsonObject.put("countryCode", Locale.getDefault().getCountry());
        jsonObject.put("language", Locale.getDefault().getLanguage());
        jsonObject.put("deviceName", DeviceInfo.getDeviceName(context));
        jsonObject.put("model", Build.MODEL);
        jsonObject.put("systemVersion", Build.VERSION.RELEASE);
        jsonObject.put("machine", Build.DEVICE);
        // Empty string when the telephony service is missing, the operator name is null or the
        // call throws, so carrierInfo is always set.
        String carrierInfo;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                carrierInfo = telephonyManager.getNetworkOperatorName();
                if (carrierInfo == null) {
                    carrierInfo = "";
                }
            } else {
                carrierInfo = "";
            }
        } catch (Exception e) {
            carrierInfo = "";
        }
        jsonObject.put("carrierInfo", carrierInfo);
        jsonObject.put("memory", DeviceInfo.getMemory(context));
        jsonObject.put("disk", DeviceInfo.getDisk());
        jsonObject.put("sysFileTime", DeviceInfo.getInstance().getSysFileTime());

        try {
            // Offset at the current instant including daylight saving, in seconds, as a string:
            // UTC+8 gives 28800000 ms / 1000 = "28800".
            timeZone = "" + (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        } catch (Exception ignored) {
        }

        jsonObject.put("timeZone", timeZone);
        jsonObject.put("initTime", DeviceInfo.getInstance().getInitTime());
        return jsonObject;
    }

    /** 构建版位信息 */
    public static JSONObject buildZoneInfo(String zoneId, AdFormatEnum adFormat) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", zoneId);
        // Asks for one ad with a minimum price of 0.
        jsonObject.put("num", 1);
        jsonObject.put("min_price", 0);
        // A null adFormat throws here, and buildWithFallback then sends the zone block as {}.
        jsonObject.put("ad_format", adFormat.getType());
        jsonObject.put("temp_version", "1.0.0");
        // True when the shake sensor hub found a gyroscope sensor.
        jsonObject.put("supper_twist", ShakeSensorHub.getInstance(ContextHolder.getGlobalAppContext()).gyroSensor != null);
        return jsonObject;
    }

    /** 构建扩展信息区块，包含应用列表和本地缓存列表 */
    public static JSONObject buildExtInfo(String zoneId) {
        try {
            JSONObject ext = new JSONObject();

            JSONArray apps = new JSONArray();
            // The app list is kept in preferences as a JSON array string; when it is missing or
            // unparsable, apps is sent as an empty array.
            String appList = PrefsStore.getPrefs().getString("spAppListKey", "");
            if (!StringUtils.isEmpty(appList)) {
                try {
                    apps = new JSONArray(appList);
                } catch (Exception e) {
                    AdLogger.logError(e);
                }
            }
            ext.put("apps", apps);

            JSONArray cacheJsonArray = new JSONArray();
            final AdCacheManager cacheManager = AdCacheManager.INSTANCE;
            List<AdCacheEntry> caches = null;
            try {
                // Cached ads for this zone; if the query throws, local_cache is sent empty.
                caches = cacheManager.getDbHelper().queryByAdUnit(zoneId);
            } catch (Exception e) {
                AdLogger.logWarn(e);
            }
            if (caches != null) {
                for (int i = 0; i < caches.size(); i++) {
                    // Per-entry try, so one bad cache entry is skipped while the others are still
                    // sent.
                    try {
                        JSONObject cacheJson = new JSONObject();
                        AdCacheEntry model = caches.get(i);
                        String rid = model.getRid();
                        long price = model.getPrice();
                        long time = model.getCurrentAdTime();
                        long life = model.getKeepLiveTime();
                        cacheJson.put("local_cache_rid", rid);
                        cacheJson.put("local_cache_price", price);
                        cacheJson.put("local_cache_server_time", time);
                        cacheJson.put("local_cache_keep_time", life);
                        cacheJsonArray.put(cacheJson);
                    } catch (Exception e) {
                        AdLogger.logWarn(e);
                    }
                }
            }
            ext.put("local_cache", cacheJsonArray);
            // loadVersionInfo is called before each read of ShellCompat's fields, so both values
            // come from a fresh load.
            ShellCompat.loadVersionInfo();
            ext.put("velmera_sdk_version", ShellCompat.version);
            ShellCompat.loadVersionInfo();
            ext.put("velmera_sdk_version_code", ShellCompat.versionCode);
            ext.put("vpn_check", isVpnEnabled());
            return ext;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Stores the value, or "" when it is null, so the key is present whenever the put succeeds; a
     * failing put, such as a NaN or infinite double, is logged and reported under the given region
     * name.
     */
    public static void putSafely(JSONObject root, String key, Object value, String regionName) {
        try {
            root.put(key, value != null ? value : "");
        } catch (Throwable th) {
            AdLogger.logError(th);
            try {
                // A failure while reporting is only logged, so putSafely never throws to its
                // caller.
                AdLogReporter.reportError(
                        new VelmeraAdapterError(
                                1003002,
                                "buildAndroidRequestBody " + regionName + " error"),
                        th, null);
            } catch (Throwable reportErr) {
                AdLogger.logError(reportErr);
            }
        }
    }

    /**
     * Lets section builders declared with throws JSONException be passed as lambdas to
     * buildWithFallback.
     */
    @FunctionalInterface
    public interface JsonBuilder {
        JSONObject build() throws JSONException;
    }

    /**
     * Returns {} both when the builder returns null and when it throws any Throwable, so callers
     * always get a non-null object.
     */
    private static JSONObject buildWithFallback(JsonBuilder builder, String regionName) {
        try {
            JSONObject result = builder.build();
            return result != null ? result : new JSONObject();
        } catch (Throwable th) {
            AdLogger.logError(th);
            try {
                AdLogReporter.reportError(
                        new VelmeraAdapterError(
                                1003002,
                                "buildAndroidRequestBody " + regionName + " error"),
                        th, null);
            } catch (Throwable reportErr) {
                AdLogger.logError(reportErr);
            }
            return new JSONObject();
        }
    }

    /**
     * Maps each PackInfo to a HashMap with bundle, install_type, version_code and version_name; an
     * exception ends the loop and returns the entries collected so far, possibly none.
     */
    public static ArrayList getInstalledApps(Context c, List packageNames) {
        ArrayList arrayList = new ArrayList();
        try {
            ArrayList<PackInfo> packInfos = com.velmera.adx.hotfix.DeviceInfo.getPackInfoList(c, packageNames);
            for (int i = 0; i < packInfos.size(); i++) {
                PackInfo packInfo = packInfos.get(i);
                String _pkg = packInfo.getPkg();
                int _type = packInfo.getType();
                String _versionCode = packInfo.getVersionCode();
                String _versionName = packInfo.getVersionName();
                HashMap hashMap = new HashMap();
                hashMap.put("bundle", _pkg);
                hashMap.put("install_type", _type);
                hashMap.put("version_code", _versionCode);
                hashMap.put("version_name", _versionName);
                arrayList.add(hashMap);
            }
        } catch (Exception e) {
        }
        return arrayList;
    }


    /**
     * Reports a VPN when either a VPN network transport or a tunnel interface is found; any
     * failure returns true, so errors count as a VPN being present.
     */
    public static boolean isVpnEnabled() {
        try {
            boolean vpnByTransport = VpnDetector.hasVpnTransport(ContextHolder.getGlobalAppContext());
            boolean vpnByInterface = VpnDetector.hasTunnelInterface();
            return vpnByTransport || vpnByInterface;
        } catch (Throwable th) {
            System.err.println(th.getMessage());
            return true;
        }
    }

    // 原样抛出受检异常而无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(th), and the
        // method never returns.
        throw (T) thrown;
    }
}
