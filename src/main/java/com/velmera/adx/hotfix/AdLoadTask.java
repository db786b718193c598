/*
 * Turns the HTTP result of one ad request for one slot into a listener callback posted to the main
 * handler. onResult decrypts and parses the body and reports an ad_load_response log. For the
 * native format, or when a token is set, it returns the fresh model directly. Otherwise it inserts
 * the response into the shared cache pool and returns whichever entry the pool picks as best.
 * Errors, timeouts and empty results go through the notify methods, which stamp the metrics before
 * posting. serverTime is shared state: parseResponse writes it from the response, onResult resets
 * it, and applyCacheParams reads it.
 */
package com.velmera.adx.hotfix;


import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.model.AdLoadMetrics;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.AdInfoBridge;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.utils.GsonUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdLoadTask extends RequestCallback<String> {
    public final AdLoader.AdLoadListener listener;
    public final AdFormatEnum adFormat;
    public final String adId;
    public final String token;
    public final String requestId;
    /**
     * Mutable epoch-seconds value. It is written by parseResponse, overwritten in onResult before
     * caching, and copied into the cache entry by applyCacheParams.
     */
    public long serverTime;
    /**
     * May be null; every use in this class is guarded.
     */
    public final AdLoadMetrics metrics;

    /**
     * token is the slot's bidding token; a non-empty one bypasses the cache pool; slot must not be
     * null.
     */
    public AdLoadTask(String requestId, AdSlot slot, AdFormatEnum adFormat, String token, AdLoader.AdLoadListener listener, AdLoadMetrics metrics) {
        this.listener = listener;
        this.token = token;
        this.requestId = requestId;
        this.adId = slot.getAdId();
        this.adFormat = adFormat;
        this.metrics = metrics;
    }

    /**
     * A SocketTimeoutException cause becomes a timeout callback; any other error goes to
     * notifyError with the response's string form. The response time is marked first in both
     * cases.
     */
    @Override
    public final void onError(ParsedResult response) {
        if (this.metrics != null) {
            this.metrics.markResponse();
        }

        try {
            if (response.error instanceof SocketTimeoutException) {
                this.notifyTimeout();
            } else {
                this.notifyError(response.toString());
            }

        } catch (Exception e) {
            AdLogger.error(e);
        }
    }

    /**
     * Runs after the request completes, posting a StartLoadRunnable built from this task to the
     * main handler.
     */
    @Override
    public final void onFinish() {
        StartLoadRunnable task = new StartLoadRunnable(this);
        AxHandler.mainHandler.post(task);
    }

    @Override
    public final void onResult(ParsedResult response) {
        if (this.metrics != null) {
            this.metrics.markResponse();
        }

        String body = (String)response.body;
        // Becomes true as soon as a model is parsed, even if the success report then fails. This
        // stops handleLoadException from adding a second, failure ad_load_response for the same
        // load.
        boolean reported = false;

        AxNativeModel resultModel;
        try {
            // Passing true makes this first parse dispatch the response's ad_logs. If parsing
            // fails, parseResponse reports the failure itself and returns null, so the flow ends
            // in notifyNoFill rather than the catch below.
            resultModel = this.parseResponse(true, body);
            if (resultModel != null) {
                reported = true;

                try {
                    long finalPrice = resultModel.price;
                    VelmeraAdInfo adInfo = AdInfoBridge.create(
                            AdLoader.toBridgeFormat(this.adFormat), this.adId, this.requestId, finalPrice, 0d, "", "", "", System.currentTimeMillis());
                    Map<String, Object> extra = metricsToMap(this.metrics);
                    // The success report is skipped whenever log type "21" is forbidden.
                    if (!AdLogReporter.isForbidden("21")) {
                        AdLog adLog = AdLogReporter.buildLog("ad_load_response", adInfo, null);
                        if (extra != null) {
                            adLog.extra = extra;
                        }
                        ReportBridge.logNormPriority(1, adLog);
                    }
                } catch (Throwable e) {
                    AdLogger.error(e);
                }

            }
        } catch (Exception e) {
            this.handleLoadException(e, reported);
            return;
        }

        try {
            // 原生广告或 token 非空时不走缓存
            if (this.adFormat == AdFormatEnum.NATIVE || !StringUtils.isEmpty(this.token)) {
                if (this.metrics != null) {
                    this.metrics.setCacheInfo(false, 0L);
                }
                if (resultModel != null) {
                    // The cacheId is zeroed because this model never enters the cache pool.
                    resultModel.cacheId = 0L;
                    if (this.metrics != null) {
                        this.metrics.markCallback(AdLoadMetrics.ResultType.SUCCESS);
                        AdLogger.debug(new Object[]{this.metrics.toString()});
                    }
                    this.notifySuccess(resultModel);
                } else {
                    this.notifyNoFill();
                }
                return;
            }

            // 其余情况写入缓存，并取缓存中的最优广告
            String keepBody = body;
            long keepCacheId = 0L;
            boolean entryFromPool = false;
            long currentLoadEpochSeconds = 0L;
            // Defaults to adId and requestId; applyCacheParams fills body, lifetime and price
            // only when both body and model exist.
            AdCacheEntry entry = new AdCacheEntry();
            entry.setAdUnitId(this.adId);
            entry.setRid(this.requestId);
            // Replaces the server_time just parsed with local epoch seconds. The cache entry's
            // time and the pool lookup therefore both use the device clock.
            serverTime = System.currentTimeMillis() / 1000L;
            AdCacheEntry cached = AdCacheManager.INSTANCE.insertAndFindBest(applyCacheParams(entry, body, resultModel), this.serverTime);
            // If the pool returns nothing or an empty body, this response is kept with cacheId 0
            // and load time 0.
            if (cached != null && !StringUtils.isEmpty(cached.getAdBody())) {
                keepBody = cached.getAdBody();
                keepCacheId = cached.getCacheId();
                // True when the pool's best body differs from this response, for example when an
                // earlier cached ad wins.
                entryFromPool = !keepBody.equals(body);
                currentLoadEpochSeconds = cached.getCurrentAdTime();
                if (entryFromPool) {
                    // Reparses the cached body with reporting off, so its ad_logs are not
                    // dispatched a second time. If this returns null, the load ends in
                    // notifyNoFill even though the fresh response parsed.
                    resultModel = this.parseResponse(false, keepBody);
                }
            }
            if (this.metrics != null) {
                this.metrics.setCacheInfo(entryFromPool, currentLoadEpochSeconds);
            }
            if (resultModel != null) {
                resultModel.cacheId = keepCacheId;
                if (this.metrics != null) {
                    this.metrics.markCallback(AdLoadMetrics.ResultType.SUCCESS);
                    AdLogger.debug(new Object[]{this.metrics.toString()});
                }
                this.notifySuccess(resultModel);
            } else {
                this.notifyNoFill();
            }
        } catch (Exception e) {
            this.handleLoadException(e, reported);
        }
    }

    // 加载异常：未上报过时补报一条失败的 ad_load_response，再回调错误
    private void handleLoadException(Exception e, boolean reported) {
        // The message is built before the report, so notifyError still runs with it if reporting
        // throws.
        String msg = ErrorFormatter.appendMessage(e, new StringBuilder("广告加载异常: "));
        if (!reported) {
            try {
                Map<String, Object> extra = metricsToMap(this.metrics);
                if (extra == null) {
                    extra = new HashMap<>();
                }
                extra.put("throwable", AdLogReporter.throwableToMap(e));
                String reason = StringUtils.isEmpty(msg) ? "ad_load_response error" : msg;
                VelmeraAdInfo finalAd = AdInfoBridge.create(
                        AdLoader.toBridgeFormat(this.adFormat), this.adId, this.requestId, 0L, 0d, "", "", "", System.currentTimeMillis());
                VelmeraAdapterError err = new VelmeraAdapterError(3002, reason);
                if (!AdLogReporter.isForbidden("21")) {
                    AdLog adLog = AdLogReporter.buildLog("ad_load_response", finalAd, err);
                    adLog.extra = extra;
                    ReportBridge.logNormPriority(1, adLog);
                }
            } catch (Throwable throwable) {
                AdLogger.error(throwable);
            }
        }
        this.notifyError(msg);
    }

    // 将加载指标转为 Map，用作上报的 extra
    @SuppressWarnings("unchecked")
    static Map<String, Object> metricsToMap(AdLoadMetrics metrics) {
        if (metrics == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            map = (Map<String, Object>) GsonUtils.fromJson(GsonUtils.toJson(metrics),
                    GsonUtils.getMapType(String.class, Object.class));
        } catch (Exception e) {
            AdLogger.error(e);
        }
        return map;
    }

    /**
     * An empty body or a null model returns the entry untouched. Otherwise it fills body, ids,
     * lifetime, load time from serverTime and price.
     */
    public final AdCacheEntry applyCacheParams(AdCacheEntry entry, String body, AxNativeModel model) {
        if (StringUtils.isEmpty(body)) {
            return entry;
        } else if (model == null) {
            return entry;
        } else {
            entry.setAdBody(body);
            entry.setAdUnitId(model.adUnitId);
            entry.setRid(model.requestId);
            long cacheTime = model.cacheTime;
            // A non-positive cacheTime, such as 0 or -1, becomes 7200.
            if (cacheTime <= 0L) {
                cacheTime = 7200L;
            }

            entry.setKeepLiveTime(cacheTime);
            entry.setCurrentAdTime(this.serverTime);
            entry.setPrice((long) model.price);
            // The task's requestId overrides the model.requestId set a few lines above.
            entry.setRid(this.requestId);
            return entry;
        }
    }

    /**
     * Decrypts the body and parses it as JSON. Only code 0 with a non-empty ads array yields a
     * model; anything else returns null. serverTime becomes server_time, or 0 when that key is
     * missing.
     */
    public final AxNativeModel parseResponse(boolean reportDelayed, String rawBody) {
        if (!StringUtils.isEmpty(rawBody)) {
            String decrypted;
            try {
                decrypted = CryptoUtil.decrypt(rawBody);
                AdLogger.debug(new Object[]{"ad response body : " + decrypted});
                JSONObject root = new JSONObject(decrypted);
                int code = root.optInt("code");
                this.serverTime = root.optLong("server_time");
                JSONArray logs = root.optJSONArray("ad_logs");
                String ua = root.optString("ua");
                boolean useShell = root.optBoolean("c_c", true);
                boolean highPriority = root.optBoolean("c_c_p", true);
                // The logs are dispatched before the code is checked, so they go out even when
                // code is non-zero. Flags c_c and c_c_p default to true when absent.
                if (reportDelayed && logs != null) {
                    ArrayList<String> logList = new ArrayList<>();
                    if (logs.length() > 0) {
                        int i = 0;

                        for (int count = logs.length(); i < count; ++i) {
                            String logString = logs.optString(i);
                            logList.add(logString);
                        }
                    }

                    DelayedReportTask task = new DelayedReportTask(logList, ua, useShell, highPriority);
                    ThreadBridge.getHttpPool().execute(task);
                }

                if (code == 0) {
                    JSONArray adsArray = root.optJSONArray("ads");
                    if (adsArray != null && adsArray.length() > 0) {
                        // Only the first ad is used; any others in the array are ignored.
                        JSONObject adJson = adsArray.getJSONObject(0);
                        return new AxNativeModel(this.requestId, this.adFormat, this.adId, adJson);
                    }
                }
            } catch (Exception e) {
                AdLogger.error("parseResponse " + e);
                // With reporting off, as in the cache reparse, failures are only logged locally
                // and null is returned.
                if (!reportDelayed) {
                    return null;
                }
                String msg = ErrorFormatter.appendMessage(e, new StringBuilder("parseResponse "));
                try {
                    Map<String, Object> extra = metricsToMap(this.metrics);
                    if (extra == null) {
                        extra = new HashMap<>();
                    }
                    extra.put("throwable", AdLogReporter.throwableToMap(e));
                    String reason = StringUtils.isEmpty(msg) ? "ad_load_response error" : msg;
                    VelmeraAdInfo failAd = AdInfoBridge.create(
                            AdLoader.toBridgeFormat(this.adFormat), this.adId, this.requestId, 0L, 0d, "", "", "", System.currentTimeMillis());
                    VelmeraAdapterError failErr = new VelmeraAdapterError(3002, reason);
                    // After the report attempt, control falls through to return null.
                    if (!AdLogReporter.isForbidden("21")) {
                        AdLog adLog = AdLogReporter.buildLog("ad_load_response", failAd, failErr);
                        adLog.extra = extra;
                        ReportBridge.logNormPriority(1, adLog);
                    }
                } catch (Throwable throwable) {
                    AdLogger.error(throwable);
                }
            }
        }

        return null;
    }

    @Override
    public final void onStart() {
    }

    /**
     * The listener is read inside the posted runnable, so a null listener simply drops the result.
     */
    public final void notifySuccess(final AxNativeModel resultModel) {
        AxHandler.mainHandler.post(() -> {
            if (this.listener != null) {
                this.listener.onLoadResult(this.requestId, this.metrics, resultModel);
            }

        });
    }

    /**
     * Metrics are marked on the calling thread before posting, so the listener sees the final
     * state.
     */
    public final void notifyError(final String msg) {
        if (this.metrics != null) {
            this.metrics.markErrorCallback(AdLoadMetrics.ResultType.ERROR, msg);
            AdLogger.debug(new Object[]{this.metrics.toString()});
        }



        AxHandler.mainHandler.post(() -> {
            if (this.listener != null) {
                this.listener.onError(msg, this.metrics);
            }

        });
    }

    public final void notifyTimeout() {
        if (this.metrics != null) {
            this.metrics.markCallback(AdLoadMetrics.ResultType.TIMEOUT);
            AdLogger.debug(new Object[]{this.metrics.toString()});
        }

        AxHandler.mainHandler.post(() -> {
            if (this.listener != null) {
                this.listener.onTimeout(this.metrics);
            }

        });
    }

    /**
     * No-fill reaches the listener through onError, with the same message recorded in the metrics.
     */
    public final void notifyNoFill() {
        if (this.metrics != null) {
            this.metrics.markErrorCallback(AdLoadMetrics.ResultType.NO_FILL, "广告数据为空");
            AdLogger.debug(new Object[]{this.metrics.toString()});
        }

        AxHandler.mainHandler.post(() -> {
            if (this.listener != null) {
                this.listener.onError("广告数据为空", this.metrics);
            }

        });
    }
}
