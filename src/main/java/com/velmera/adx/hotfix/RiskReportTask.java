package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.sdk.ContextHolder;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.media.AdLog;
import com.velmera.utils.GsonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runs the environment check once. applyAppConfig starts it on a new thread when risk reporting is
 * on.
 */
public final class RiskReportTask implements Runnable {

    /**
     * riskInfoObj must be non-null. It is turned into a map through Gson and sent as an
     * ad_app_risk log, unless id 13 is forbidden by config.
     */
    public static void reportRisk(JSONObject riskInfoObj) {
        String jsonStr = riskInfoObj.toString();
        // The JSON goes through its text into a String-keyed map so it can become log.extra.
        Map map = (Map) GsonUtils.fromJson(jsonStr, GsonUtils.getMapType(String.class, Object.class));
        // Id 13 gates this log; when it is forbidden, the map is built but nothing is sent.
        if (!AdLogReporter.isForbidden("13")) {
            AdLog log = AdLogReporter.buildLog("ad_app_risk", null, null);
            log.extra = map;
            ReportBridge.logNormPriority(1, log);
        }
    }

    @Override
    public final void run() {
        // Every check flag starts false and is switched on below before the checker is built.
        // Results come back through reportRisk.
        EmulatorCheckFlag emulatorCheck = new EmulatorCheckFlag();
        HookCheckFlag hookCheck = new HookCheckFlag();
        RootCheckFlag rootCheck = new RootCheckFlag();
        MoreOpenCheckFlag moreOpenCheck = new MoreOpenCheckFlag();
        DebugCheckFlag debugCheck = new DebugCheckFlag();
        VpnCheckFlag vpnCheck = new VpnCheckFlag();

        debugCheck.enabled = true;
        emulatorCheck.enabled = true;
        // HookCheckFlag exposes flag rather than enabled, and it is switched on the same way.
        hookCheck.flag = true;
        rootCheck.enabled = true;
        moreOpenCheck.enabled = true;
        vpnCheck.enabled = true;

        // The application context is used because the task runs on its own thread with no
        // Activity.
        Context context = ContextHolder.getGlobalAppContext();
        EnvironmentChecker.ReportCallback callback = RiskReportTask::reportRisk;

        EnvironmentChecker checker = new EnvironmentChecker(context, emulatorCheck, hookCheck, rootCheck, moreOpenCheck, debugCheck, vpnCheck, callback);
        checker.report();
    }
}
