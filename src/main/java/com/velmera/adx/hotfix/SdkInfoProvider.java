/*
 * Builds a JSON object of SDK version fields, device and store versions, the OAID, boot time and
 * gyroscope presence, plus an app list read from preferences and a system-info block. It
 * serialises the object, turns escaped slashes back into plain slashes and encrypts the text with
 * CryptoUtil. Any Throwable is logged, and the method returns sdkInfo as it stood at that point:
 * empty if the failure came before serialisation.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.os.SystemClock;

import com.velmera.adx.core.manage.ShakeSensorHub;
import com.velmera.adx.model.DeviceInfo;
import com.velmera.adx.provider.IAdxSdkInfo;
import com.velmera.adx.sdk.ContextHolder;
import com.velmera.adx.util.StringUtils;
import com.velmera.common.device.oaid.sm.oaid.DeviceIdentifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取SDK相关信息
 *
 */
public final class SdkInfoProvider implements IAdxSdkInfo {

    @Override
    public final String getSdkInfo() {
        Context context = ContextHolder.getGlobalAppContext();
        // An empty string is returned when building the JSON fails.
        String sdkInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oaid", DeviceIdentifier.getOAID(context));
            jsonObject.put("sdk_version", "2.0.36");
            jsonObject.put("sdk_version_code", String.valueOf(26080514));
            jsonObject.put("boot_time", SystemClock.elapsedRealtime());
            jsonObject.put("temp_version", "1.0.0");
            jsonObject.put("rom_version", DeviceInfo.getInstance().getRomVersion());
            jsonObject.put("app_store_version", DeviceInfo.getInstance().getAppStoreVersion(context));
            // The value is true only when ShakeSensorHub found a gyroscope sensor.
            jsonObject.put("supper_twist", ShakeSensorHub.getInstance(ContextHolder.getGlobalAppContext()).gyroSensor != null);
            jsonObject.put("store_vc", MarketPackageFinder.getMarketVersionCode(context));
            String hmsCoreVersion = DeviceInfo.getInstance().getHmsCoreVersion(context);
            // Both Huawei keys are added only when an HMS Core version is found.
            if (!StringUtils.isEmpty(hmsCoreVersion)) {
                jsonObject.put("hms_core_version", hmsCoreVersion);
                jsonObject.put("huawei_ag_version", DeviceInfo.getInstance().getAgVersionCode(context));
            }

            JSONArray jsonArray = new JSONArray();
            // The app list is stored as JSON array text. Unparsable text is logged and an empty
            // array is sent instead.
            String spAppList = PrefsStore.getPrefs().getString("spAppListKey", "");
            if (!StringUtils.isEmpty(spAppList)) {
                try {
                    jsonArray = new JSONArray(spAppList);
                } catch (Exception e) {
                    AdLogger.logException(e);
                }
            }
            jsonObject.put("apps", jsonArray);
            jsonObject.put("caidpro", RequestBuilder.buildSystemInfo(context));
            sdkInfo = jsonObject.toString();
            // JSONObject escapes "/" as "\/", so a value like "a\/b" is turned back into "a/b"
            // before encryption.
            if (sdkInfo.contains("\\/")) {
                sdkInfo = sdkInfo.replace("\\/", "/");
            }
            if (!StringUtils.isEmpty(sdkInfo)) {
                //加密
                sdkInfo = CryptoUtil.encrypt(sdkInfo);
            }
        } catch (Throwable e) {
            AdLogger.logException(e);
        }
        return sdkInfo;
    }

}
