/*
 * Builds ad event logs and queues them on ReportBridge. initReporting registers two things with
 * ReportBridge: an upload task and the ReportDatabase store. Each report method first checks its
 * event id against forbiddenIds, which setForbiddenIds replaces from a comma-separated string. It
 * then fills an AdLog through buildLog and attaches an extra map. The upload task posts a log list
 * to the configured report URL using AdRequestHeaders.interceptor, and ReportUploadCallback
 * returns that list to the bridge on success.
 */
package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.sdk.bridge.AdInfoBridge;
import com.velmera.adx.sdk.bridge.BridgeAdLogTask;
import com.velmera.adx.sdk.bridge.BridgeHttpCallback;
import com.velmera.adx.sdk.bridge.HttpBridge;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeRaPlatform;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraError;
import com.velmera.media.Logger;
import com.velmera.media.model.BaseBean;
import com.velmera.sdk.VelmeraSdkConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告事件上报入口
 */
public final class AdLogReporter {

    /**
     * The list is swapped as a whole rather than changed in place, so a reader sees either the old
     * list or the new one. It starts empty, so no event is blocked until setForbiddenIds runs.
     */
    public static volatile List<String> forbiddenIds = Collections.emptyList();

    public static void initReporting() {
        BridgeAdLogTask uploadTask = new BridgeAdLogTask() {
            @Override
            public void onLogCallback(List<AdLog> list, int sendPriority, BridgeAdLogTask.OnUploadCallback callback) {
                // The report URL is read on every upload, so a config change applies to the next
                // batch.
                String reportUrl = LimoConfigManager.getInstance().getConfig().getReportUrl();
                BridgeHttpCallback<BaseBean<String>> httpCallback = new ReportUploadCallback(callback, list);
                HttpBridge.request(ThreadBridge.getHttpReportPool(), reportUrl, list, String.class, httpCallback,
                        1000, 1000, AdRequestHeaders.interceptor);
            }
        };
        Context context = VelmeraSdkConfiguration.getApplication();
        ReportDatabase database;
        // Creation happens under the class lock so only one ReportDatabase is made, and it is
        // given the application context.
        synchronized (ReportDatabase.class) {
            if (ReportDatabase.instance == null) {
                ReportDatabase.instance = new ReportDatabase(context.getApplicationContext());
            }
            database = ReportDatabase.instance;
        }
        ReportBridge.initSQL(1, uploadTask, database);

    }

    public static AdLog buildLog(String event, VelmeraAdInfo adInfo, VelmeraError error) {
        AdLog.Builder builder = new AdLog.Builder(event);
        if (adInfo != null) {
            // A missing format is logged as an empty label rather than null.
            builder.setFormat(adInfo.getFormat() != null ? adInfo.getFormat().getLabel() : "").setRequestId(adInfo.getRequestId()).setAdCreateTime(adInfo.getAdCreateTime()).setPositionId(adInfo.getPositionId()).setAdUnitId(adInfo.getAdUnitId()).setPlatform(adInfo.getAdPlatform()).setPrice(adInfo.getPrice()).setCurrency(adInfo.getCurrency());
            builder.setOriginPrice(AdInfoBridge.getOriginPrice(adInfo));
        }

        // A non-null error marks the log as failed (status 0) with its message and code; otherwise
        // status is 1.
        if (error != null) {
            builder.setStatus(0).setErrorMsg(error.getMessage()).setErrorCode(error.getCode());
        } else {
            builder.setStatus(1);
        }

        return builder.build();
    }

    public static HashMap throwableToMap(Throwable throwable) {
        HashMap result = new HashMap();

        try {
            result.put("type", throwable.getClass().getSimpleName());
            String message = "No message";
            if (throwable.getMessage() != null) {
                message = throwable.getMessage();
            }

            result.put("message", message);
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            // Frames are appended as "class.method:line; " and the loop stops once the text passes
            // 20 characters or the frames run out. Example: "a.B.run:12; " is 12 characters, so a
            // second frame is added, which pushes the text past 20 and ends the loop. Usually only
            // one or two frames are kept.
            if (stackTrace.length > 0) {
                StringBuilder stack = new StringBuilder();
                int count = stackTrace.length;
                int index = 0;

                do {
                    if (index >= count) {
                        result.put("stack", stack.toString());
                        break;
                    }

                    StackTraceElement element = stackTrace[index];
                    stack.append(String.format("%s.%s:%d; ", element.getClassName(), element.getMethodName(), element.getLineNumber()));
                    ++index;
                    if (stack.length() > 20) {
                        result.put("stack", stack.toString());
                        break;
                    }

                } while (true);
            }
        } catch (Throwable e) {
            // Any failure is logged, and whatever keys were already put are still returned.
            AdLogger.error(e);
        }

        return result;
    }

    public static void reportDeepFail(VelmeraAdInfo adInfo, int failReason, String errMsg, HashMap extra) {
        if (!isForbidden("9")) {
            AdLog log = buildLog("ad_deep_fail", adInfo, null);
            HashMap extraMap;
            // The caller's map is copied, so the keys added below don't change it.
            if (extra != null) {
                extraMap = new HashMap(extra);
            } else {
                extraMap = new HashMap();
            }
            // These two keys overwrite any same-named entries passed in extra.
            extraMap.put("failReason", failReason);
            extraMap.put("errMsg", errMsg);
            log.extra = extraMap;
            ReportBridge.logNormPriority(1, log);
        }
    }

    /**
     * 异常上报，在线程池中异步构建并提交 ad_error 日志
     *
     * @param error     错误信息
     * @param throwable 异常对象
     * @param extra     附加字段
     */
    public static void reportError(VelmeraAdapterError error, final Throwable throwable, final Map extra) {
        if (!isForbidden("18")) {
            // The log is built and queued on the JSON parse pool, so the caller returns before the
            // stack is formatted.
            ThreadBridge.getJsonParsePool().execute(() -> {
                AdLog log = buildLog("ad_error", null, error);
                Map extraMap;
                if (throwable != null) {
                    extraMap = throwableToMap(throwable);
                } else {
                    extraMap = new HashMap();
                }

                if (extra != null) {
                    // Caller-supplied extra entries are added last, so they replace the type,
                    // message or stack keys on a clash.
                    extraMap.putAll(extra);
                }

                log.extra = extraMap;
                ReportBridge.logNormPriority(1, log);
            });
        }

    }

    public static void reportWinNotify(boolean isVictory, VelmeraAdInfo winnerInfo, VelmeRaLossInfo lossInfo) {
        if (!isForbidden("16")) {
            // A loss is recorded as a failed log with error 1000 "winLoss"; a win has status 1.
            AdLog log = buildLog("win_notify", winnerInfo, isVictory ? null : new VelmeraAdapterError(1000, "winLoss"));
            HashMap extraMap = new HashMap();
            // lossInfo must not be null, because winPrice is read for wins and losses alike.
            extraMap.put("winPrice", lossInfo.winPrice);
            if (!isVictory) {
                VelmeRaPlatform platform = lossInfo.winPlatform;
                extraMap.put("winPlatform", platform != null ? platform.getLabel() : "Other");
                extraMap.put("lossReason", lossInfo.lossReason);
            }

            log.extra = extraMap;
            ReportBridge.logNormPriority(1, log);
        }

    }

    public static boolean isForbidden(String eventId) {
        List<String> ids = forbiddenIds;
        // A null list counts as nothing forbidden.
        boolean forbidden = ids != null && ids.contains(eventId);
        if (forbidden) {
            Logger.iInner("AdxReportUtils", "report forbid id ".concat(eventId));
        }
        return forbidden;
    }

    public static synchronized void setForbiddenIds(String ids) {
        try {
            // A null or empty string keeps the previous list. Ids are split on commas without
            // trimming, so "9, 16" yields "9" and " 16", and " 16" does not match "16".
            if (ids != null && !ids.isEmpty()) {
                forbiddenIds = Collections.unmodifiableList(Arrays.asList(ids.split(",")));
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }
}
