/*
 * Builds the header map sent with ad HTTP requests. It covers device ids, language, OS and
 * hardware details, screen size, app name and package, network type, fixed SDK values and the JSON
 * content type. App id and channel come from AxInitConfig. Without a config, appId is "-1" and no
 * channel header is set.
 */
package com.velmera.adx.hotfix;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.AxInitConfig;
import com.velmera.adx.sdk.ContextHolder;
import com.velmera.common.device.oaid.sm.oaid.DeviceIdentifier;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.DeviceUtils;
import com.velmera.utils.NetworkUtils;

import java.util.HashMap;

public final class AdRequestHeaders {

    /**
     * A single shared interceptor, passed by AdLogReporter to its report uploads.
     */
    public static final AdHttpInterceptor interceptor = new AdHttpInterceptor();

    public static HashMap buildHeaders() {
        AxInitConfig config = AxAdSdk.getInstance().getAxInitConfig();
        String appId = "-1";
        if (config != null) {
            appId = config.getAppId();
        }

        HashMap headers = new HashMap();
        Application application = VelmeraSdkConfiguration.getApplication();
        headers.put("oa_id", DeviceIdentifier.getOAID(application));
        headers.put("android_id", DeviceIdentifier.getAndroidID(application));
        headers.put("device_language", DeviceUtils.getDeviceLanguage());
        headers.put("appId", appId);
        headers.put("os_type", "1");
        headers.put("os_sdk_version", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        headers.put("brand", Build.BRAND);
        headers.put("model", Build.MODEL);
        headers.put("sdk_version", "2.0.36");
        headers.put("sdk_version_code", String.valueOf(26080514));
        headers.put("sw", DeviceUtils.sw());
        headers.put("sh", DeviceUtils.sh());
        headers.put("appName", DeviceUtils.getAppName());
        headers.put("appPackageName", DeviceUtils.getPackageName());
        headers.put("net_work", NetworkUtils.getNetworkType().name());
        headers.put("Content-Type", "application/json; charset=UTF-8");
        // The version is read from AppInfo only when a config exists.
        if (config != null) {
            headers.put("app_version", AppInfo.getVersionName(ContextHolder.getGlobalAppContext()));
            headers.put("app_channel", config.getAppChannel());
        }

        // When the version header is still missing or empty, it falls back to
        // DeviceUtils.getAppVersion, so the header is always present.
        if (TextUtils.isEmpty((CharSequence) headers.get("app_version"))) {
            headers.put("app_version", DeviceUtils.getAppVersion());
        }
        return headers;
    }
}
