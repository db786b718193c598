/*
 * Turns deep-link jump detection results into DeepLinkHandler callbacks and ad log reports. A
 * successful detection is handled at most once through the handler's finished flag, which also
 * suppresses later ask-dialog events, while failures are mapped to numeric codes and handed to
 * DeepLinkHandler.fail.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeraAdInfo;

import java.util.HashMap;
import java.util.Map;

public final class DeepLinkReportListener implements JumpDetectStrategy.DetectCallback {
    public final DeepLinkHandler owner;

    public DeepLinkReportListener(DeepLinkHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onDetected(long timeMs) {
        DeepLinkHandler h = owner;
        // compareAndSet lets the success path run once even if detection fires again or from
        // another thread; later calls do nothing.
        if (h.finished.compareAndSet(false, true)) {
            h.callback.onJumpSuccess(h.model, timeMs);
            VelmeraAdInfo ad = h.getAdInfo();
            HashMap<String, Object> extra = h.createReportData();
            // When report type "7" is forbidden the log is skipped, but the callback above and
            // release below still run.
            if (!AdLogReporter.isForbidden("7")) {
                AdLog rec = AdLogReporter.buildLog("ad_deep", ad, null);
                // Copy the extras so the map from createReportData is left without stayTime.
                Map<String, Object> withStayTime = new HashMap<>(extra);
                withStayTime.put("stayTime", timeMs);
                rec.extra = withStayTime;
                ReportBridge.logNormPriority(1, rec);
            }
            h.release();
        }
    }

    @Override
    public final void onAskDialog() {
        DeepLinkHandler h = owner;
        // Once the jump has succeeded, the ask-dialog is neither forwarded nor reported.
        if (h.finished.get()) return;
        h.callback.onAskDialog();
        VelmeraAdInfo ad = h.getAdInfo();
        HashMap<String, Object> extra = h.createReportData();
        if (!AdLogReporter.isForbidden("8")) {
            AdLog rec = AdLogReporter.buildLog("ad_deep_ask", ad, null);
            rec.extra = extra;
            ReportBridge.logNormPriority(1, rec);
        }
    }

    @Override
    public final void onNotDetected(String code) {
        // Code "t" maps to 7 and "e" to 8; null or any other code, for example "x", keeps 9.
        int c = 9;
        if (code != null) {
            switch (code) {
                case "t": c = 7; break;
                case "e": c = 8; break;
            }
        }
        owner.fail(c, code);
    }
}
