/*
 * Collects device, network and installed-app details through Android system services, package
 * queries, hidden system properties and file metadata, each returned as a plain value or list.
 * Every method is static and stateless, so they can be called in any order. Most lookups catch
 * their own exceptions and fall back to null, an empty string or 0 instead of throwing.
 * getPackInfoList reuses getVersionCode, and getRomVersion reads its values through
 * getSystemProperty.
 */
package com.velmera.adx.hotfix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.system.Os;
import android.system.StructStat;
import android.system.StructTimespec;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.velmera.adx.model.PackInfo;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public final class DeviceInfo {


    /**
     * Builds one PackInfo per input name, in input order, so duplicates give duplicate entries. An
     * empty or null name is still added, with isOpen 0 and both versions null. isOpen is 1 only
     * when the package has a launch intent that resolves to at least one activity. For example, a
     * package that is installed but has no launcher activity gets isOpen 0 but a non-null
     * versionCode.
     */
    public static ArrayList<PackInfo> getPackInfoList(Context applicationContext, List<String> packageNames) {
        int i;
        ArrayList<PackInfo> listPackInfoDTO = new ArrayList<>();
        for (i = 0; i < packageNames.size(); i++) {
            String packageName = packageNames.get(i);
            boolean isOpen = false;
            try {
                PackageManager packageMan;
                Intent launchIntent;
                if (!TextUtils.isEmpty(packageName)) {
                    packageMan = applicationContext.getPackageManager();
                    launchIntent = packageMan.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        List<ResolveInfo> apps = packageMan.queryIntentActivities(launchIntent, 0);
                        if (apps != null && !apps.isEmpty()) {
                            isOpen = true;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in the launch check is logged, and the loop carries on with isOpen
                // still false, so one bad name never drops the rest of the list.
                AdLogger.logError(e);
            }

            // Does its own package lookup and returns null for a missing package, so versionCode
            // and versionName are null together whenever the package is absent.
            String versionCode = getVersionCode(applicationContext,packageName);

            String versionName;
            try {
                PackageInfo info = null;
                if (!(TextUtils.isEmpty(packageName) || applicationContext == null)) {
                    try {
                        PackageManager pm = applicationContext.getPackageManager();
                        if (pm != null) {
                            // A missing package throws here and is swallowed, leaving versionName
                            // null.
                            info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                        }
                    } catch (Exception ignored) {
                    }
                }
                versionName = info == null ? null : info.versionName;
            } catch (Exception e) {
                AdLogger.log(e);
                versionName = null;
            }

            PackInfo packInfoDTO = new PackInfo("", 0L, 0L, isOpen ? 1 : 0, packageName, versionCode, versionName);
            listPackInfoDTO.add(packInfoDTO);
        }

        return listPackInfoDTO;
    }

    /**
     * Returns 0 when there is no SIM operator, and also for any network operator string outside
     * the three groups below. Each group collapses to a single representative code, so "46006" and
     * "46009" both return 46001.
     */
    public static int getOperatorId(final Context applicationContext) {
        boolean hasSimOperator = !TextUtils.isEmpty(((TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
        if (!hasSimOperator) {
            return 0;
        }
        // "0" is only a default for a null TelephonyManager; it matches no group and so ends in 0.
        String networkOperator = "0";
        TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            networkOperator = telephonyManager.getNetworkOperator();
        }
        if ("46001".equals(networkOperator) || "46006".equals(networkOperator) || "46009".equals(networkOperator)) {
            return 46001;
        }
        if ("46000".equals(networkOperator) || "46002".equals(networkOperator) || "46004".equals(networkOperator) || "46007".equals(networkOperator)) {
            return 46000;
        }
        return ("46003".equals(networkOperator) || "46005".equals(networkOperator) || "46011".equals(networkOperator)) ? 46003 : 0;
    }

    /**
     * Converts the integer versionCode to text, so 42 becomes "42". It returns null for an empty
     * name, a null context, a missing package or any other failure.
     */
    public static String getVersionCode(Context context,String packageName) {
        String versionCode;
        try {
            PackageInfo info;
            if (TextUtils.isEmpty(packageName) || context == null) {
                info = null;
            } else {
                info = null;
                try {
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    }
                } catch (Exception ignored) {
                }
            }

            if (info == null) {
                versionCode = null;
            } else {
                versionCode = String.valueOf(info.versionCode);
            }
            return versionCode;
        } catch (Exception e) {
            AdLogger.log(e);
            return null;
        }
    }

    /**
     * 获取 IMEI：
     * - Android 10 及以上不再访问 IMEI（返回空串）
     * - 需要 READ_PHONE_STATE 权限，否则返回 null
     * - 8.0+ 使用 getImei(0)，为空时使用 getDeviceId(0)；8.0 之前使用 getDeviceId
     */
    public static String getImei(Context context) {
        if (context == null) {
            return null;
        }
        // Android 10（API 29）及以上不获取 IMEI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        // Any exception is only logged and falls through to the final null, so callers see the
        // same null as when the permission is missing.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String imei = tm.getImei(0);
                if (imei == null || imei.isEmpty()) {
                    // getImei 为空时回退到 getDeviceId(0)
                    imei = tm.getDeviceId(0);
                }
                return imei;
            } else {
                @SuppressLint("MissingPermission")
                String deviceId = tm.getDeviceId();
                return deviceId;
            }
        } catch (SecurityException e) {
            Log.w("DeviceUtils", "无法获取 IMEI 权限不足", e);
        } catch (Exception e) {
            Log.w("DeviceUtils", "获取 IMEI 异常", e);
        }
        return null;
    }

    /**
     * Reads a hidden platform property by reflection, calling the static get(String) with a null
     * receiver. Returns null if the class or method can't be reached or the call throws, and
     * callers such as getRomVersion rely on that null to choose a fallback.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            Object value = getMethod.invoke(null, key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            AdLogger.log(e);
        }
        return null;
    }
    /**
     * Maps each up, non-virtual interface name to a list of its global IPv6 address strings.
     * Interfaces with no qualifying address, or with an empty name, are left out. Failure to list
     * interfaces gives an empty map, and a later exception returns whatever was collected so far.
     */
    public static HashMap getIpv6Addresses() {
        HashMap hashMap = new HashMap();
        try {
            Enumeration<NetworkInterface> interfaces;
            try {
                interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException unused) {
                return hashMap;
            }
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                boolean isUp = false;
                try {
                    // If isUp throws, the interface is treated as down and skipped.
                    isUp = networkInterface.isUp();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                if (isUp && !networkInterface.isVirtual()) {
                    Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                    ArrayList arrayList = new ArrayList();
                    while (addresses != null && addresses.hasMoreElements()) {
                        InetAddress inetAddress = addresses.nextElement();
                        // Any-local, link-local and loopback addresses are excluded, so fe80:: and
                        // ::1 never appear.
                        if ((inetAddress instanceof Inet6Address) && !inetAddress.isAnyLocalAddress() && !inetAddress.isLinkLocalAddress() && !inetAddress.isLoopbackAddress()) {
                            String address = inetAddress.getHostAddress();
                            // 37 is the '%' character, so a scoped form such as
                            // "2001:db8::1%wlan0" is cut to "2001:db8::1"; the check on i > 0
                            // keeps a string that starts with '%'.
                            int i = address.indexOf(37);
                            if (i > 0) {
                                address = address.substring(0, i);
                            }
                            arrayList.add(address);
                        }
                    }
                    String str = networkInterface.getName();
                    if (!TextUtils.isEmpty(str) && !arrayList.isEmpty()) {
                        hashMap.put(str, arrayList);
                    }
                }
            }
        } catch (Exception unused) {
        }
        return hashMap;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }



    /**
     * Returns the IMSI only on API 28 and below and only with READ_PHONE_STATE granted. Every
     * other path, including a null result, gives "" rather than null.
     */
    @SuppressLint("NotificationPermission")
    public static String getSubscriberId(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // 检查READ_PHONE_STATE权限
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                if (tm == null) {
                    return "";
                }
                String imsi = tm.getSubscriberId();
                return imsi != null ? imsi : "";
            }
        }
        return "";
    }

    /**
     * Maps the active connection to a small integer code: Wi-Fi 4, LTE 1, the listed 3G types 2,
     * the listed 2G types 5 and NR 6. Returns 0 without ACCESS_NETWORK_STATE, with no active
     * network, or for any unlisted subtype or transport.
     */
    public static int getNetworkType(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return 0;

        int connectionType = 0;
        int legacyConnectionType = 0;

        // Below API 23, getActiveNetwork is not available, so the deprecated NetworkInfo type and
        // subtype are read instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    legacyConnectionType = 4;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subtype = info.getSubtype();
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            legacyConnectionType = 5;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            legacyConnectionType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            legacyConnectionType = 6;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            legacyConnectionType = 1;
                            break;
                    }
                }
            }
            return legacyConnectionType;
        }

        Network network = cm.getActiveNetwork();
        if (network == null) return 0;
        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if (nc == null) return 0;
        // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular transports
        // yields 4.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            connectionType = 4;
        } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return 0;
            // Reading the cellular radio type needs READ_PHONE_STATE; without it, a cellular
            // connection reports 0 rather than a guessed generation.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
            int networkType = tm.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    connectionType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    connectionType = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    connectionType = 6;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    connectionType = 1;
                    break;
            }
        }

        return connectionType;
    }

    /**
     * Picks a ROM version property by matching substrings of the lowercased manufacturer in a
     * fixed order, so the first branch that matches wins. If that property is null, or the
     * manufacturer matches no branch, it falls back to ro.build.display.id. The result is never
     * null: any Throwable, or an unset fallback, gives "".
     */
    public static String getRomVersion() {
        String versionValue = null;
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();

            if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
                versionValue = getSystemProperty("ro.miui.ui.version.name");
            } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
                versionValue = getSystemProperty("ro.build.version.incremental");
            } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) {
                versionValue = getSystemProperty("ro.build.display.id");
            } else if (manufacturer.contains("vivo")) {
                versionValue = getSystemProperty("ro.vivo.os.version");
            } else if (manufacturer.contains("samsung")) {
                versionValue = getSystemProperty("ro.build.display.id");
            }

            if (versionValue == null) {
                versionValue = getSystemProperty("ro.build.display.id");
            }
        } catch (Throwable e) {
            AdLogger.log(e);
            return "";
        }
        return versionValue != null ? versionValue : "";
    }

    /**
     * Formats the last access time of /data/data/ as text. On API 27 and up it is seconds, a dot,
     * then raw nanoseconds with no zero padding, so 1000 s and 5 ns give "1000.5". On API 21 to 26
     * only whole seconds are available, so a fixed fraction is appended. It returns "" below API
     * 21 or when stat throws.
     */
    public static String getDataDirTimestamp() {
        long secondTimestamp = 0;
        long nanoTimestamp = 0;
        String timestampString = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                StructStat stat = Os.stat("/data/data/");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    StructTimespec atime = stat.st_atim;
                    secondTimestamp = atime.tv_sec;
                    nanoTimestamp = atime.tv_nsec;
                    // Returns straight away; timestampString is used only by the older-API branch.
                    return secondTimestamp + "." + nanoTimestamp;
                } else {
                    timestampString = stat.st_atime + ".159999999";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timestampString;
    }

    /**
     * Prefers the WebView default user agent on API 17 and up, falls back to the http.agent system
     * property if that call throws, and returns "" when both are null.
     */
    public static String getUserAgent(Context context) {
        String userAgent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuilder sb = new StringBuilder();
        if (userAgent != null) {
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c > 31 && c < 127) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
        }
        return sb.toString();
    }
}
