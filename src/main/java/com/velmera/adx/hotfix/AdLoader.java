/*
 * Starts one ad request for a slot by fixing a request id, choosing the endpoint, logging a
 * load-request event, building the body and posting it. An AdLoadTask carries the listener and a
 * metrics object tied to that id, and results arrive later through that task. Any throwable raised
 * before the post returns goes to listener.onError with the same metrics.
 */
package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.model.AdLoadMetrics;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.AdInfoBridge;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;

import java.util.UUID;

public final class AdLoader {

    public static void load(Context context, AdSlot slot, AdFormatEnum adType, AdLoadListener listener) {
        String requestId;
        // An empty slot request id is replaced by a random UUID with its hyphens removed (32 hex
        // characters), so the metrics, the log entry and the body all share one id.
        if (StringUtils.isEmpty(slot.getVelmeRaRequestId())) {
            requestId = UUID.randomUUID().toString().replaceAll("-", "");
        } else {
            requestId = slot.getVelmeRaRequestId();
        }
        AdLoadMetrics metrics = new AdLoadMetrics(requestId);
        try {
            AdLogger.info(new Object[]{"loadAd adId : " + slot.getAdId() + ", adTypeEnum : " + adType.getType()});

            // The slot's own request URL is used when set; otherwise the configured ad request
            // host is used.
            String requestUrl = StringUtils.isEmpty(slot.getRequestUrl())
                    ? LimoConfigManager.getInstance().getConfig().getAdRqHost()
                    : slot.getRequestUrl();

            VelmeraAdInfo adInfo = AdInfoBridge.create(toBridgeFormat(adType), slot.getAdId(), requestId, 0.0, 0.0, "", "", "", System.currentTimeMillis());
            if (!AdLogReporter.isForbidden("2")) {
                AdLog reportLog = AdLogReporter.buildLog("ad_load_request", adInfo, null);
                reportLog.extra = null;
                ReportBridge.logNormPriority(1, reportLog);
            }

            String requestBody = RequestBuilder.buildRequestBody(context, requestId,
                    slot.getAdId(), adType, slot.getToken());
            AdLoadTask task = new AdLoadTask(requestId, slot, adType, slot.getToken(), listener, metrics);
            // Marked just before the post, so request timing leaves out id, log and body setup.
            metrics.markRequestStart();
            AdxApi.sendPostJson(requestUrl, requestBody, task);
        } catch (Throwable e) {
            AdLogger.error(e);
            listener.onError(e.getMessage(), metrics);
        }
    }

    public static VelmeraAdFormat toBridgeFormat(AdFormatEnum adFormat) {
        if (adFormat == null) {
            return null;
        }
        // Maps by declaration order, not by name: ordinals 0 to 4 give APPOPEN, INTERSTITIAL,
        // NATIVE, BANNER and REWARDED, and a null or any other ordinal gives null.
        switch (adFormat.ordinal()) {
            case 0:
                return VelmeraAdFormat.APPOPEN;
            case 1:
                return VelmeraAdFormat.INTERSTITIAL;
            case 2:
                return VelmeraAdFormat.NATIVE;
            case 3:
                return VelmeraAdFormat.BANNER;
            case 4:
                return VelmeraAdFormat.REWARDED;
            default:
                return null;
        }
    }

    public interface AdLoadListener extends AdLoadCallback {
        void onLoadResult(String requestId, AdLoadMetrics metrics, AxNativeModel model);
    }
}
