/*
 * Matches the lowercased Build.MANUFACTURER against known vendor substrings and picks that
 * vendor's app-store package. It returns DeviceInfo.getVersionCode for that package.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * 按设备制造商确定应用商店包名，并查询该包对应的信息。
 * <p>
 * 无法识别制造商或查询结果为空时返回空串。
 */
public final class MarketPackageFinder {

    public static String getMarketVersionCode(Context context) {
        String marketPkg = null;
        // Locale.ROOT keeps lowercasing independent of the device locale, so "I" always becomes
        // "i".
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (manufacturer.contains("vivo")) {
            marketPkg = "com.bbk.appstore";
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) {
            marketPkg = "com.oppo.market";
        } else if (manufacturer.contains("huawei")) {
            marketPkg = "com.huawei.appmarket";
        } else if (manufacturer.contains("honor")) {
            marketPkg = "com.hihonor.appmarket";
        } else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            marketPkg = "com.xiaomi.market";
        }

        // An unknown maker or a null lookup result yields an empty string, never null.
        String result = "";
        if (marketPkg != null) {
            String info = DeviceInfo.getVersionCode(context, marketPkg);
            if (info != null) {
                result = info;
            }
        }
        return result;
    }
}
