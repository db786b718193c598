package com.velmera.adx.hotfix;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.velmera.adx.core.download.InstallManager;
import com.velmera.adx.model.config.LIMOConfigResponseModel;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.ContextHolder;
import com.velmera.adx.sdk.bridge.HttpBridge;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.AdLog;
import com.velmera.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置管理器，使用单例模式
 */
public final class LimoConfigManager {
    /**
     * Double-checked singleton. volatile lets threads that skip the lock see a fully built
     * instance.
     */
    public static volatile LimoConfigManager INSTANCE;
    public volatile LIMOConfigResponseModel config;
    public String lastSignature;

    public static LimoConfigManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LimoConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LimoConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取配置，永远不会返回 null
     * 如果配置未初始化，返回默认配置
     */
    public final LIMOConfigResponseModel getConfig() {
        // Fills config with a default model, so callers never get null and later config checks
        // pass.
        if (config == null) {
            config = new LIMOConfigResponseModel();
        }
        return config;
    }

    /**
     * Applies install-monitor settings on AxHandler rather than the caller's thread.
     */
    public final void postGlobalMonitor(final LIMOConfigResponseModel configResp) {
        AxHandler.postToWorker(() -> configApplyGlobalMonitorToInstallManager(configResp));
    }

    private void configApplyGlobalMonitorToInstallManager(final LIMOConfigResponseModel configResp) {
        // Only logs the flag and asks InstallManager to refresh. Errors are logged and never
        // rethrown.
        try {
            InstallManager manager = InstallManager.getInstance(ContextHolder.getGlobalAppContext());
            final boolean enable = configResp.isAppInstallReportEnabled();
            AdLogger.info(new Object[]{"limoAdx", "[event=global_monitor_config_applied][enabled=" + enable + "]"});
            manager.refreshGlobalInstallMonitor();
        } catch (Throwable t) {
            AdLogger.error(t);
        }
    }

    public final void loadConfig() {
        // The cached config is stored encrypted under spCacheConfigureFileKey. An empty or
        // undecryptable entry goes straight to the network request.
        SharedPreferences prefs = PrefsStore.getPrefs();
        String encryptedConfig = prefs.getString("spCacheConfigureFileKey", "");

        if (!TextUtils.isEmpty(encryptedConfig)) {
            String configString = CryptoUtil.decrypt(encryptedConfig);
            if (!StringUtils.isEmpty(configString)) {
                // Cached settings are applied before the request, so the SDK runs on the last
                // known config until the server answers.
                config = GsonUtils.fromJson(configString, LIMOConfigResponseModel.class);
                if (config != null) {
                    // noReportFormat sets the log ids that isForbidden suppresses. This package
                    // checks 12 (app list), 13 (risk) and 19 (sha1).
                    if (!StringUtils.isEmpty(getConfig().getNoReportFormat())) {
                        AdLogReporter.setForbiddenIds(getConfig().getNoReportFormat());
                    }
                    int threadSize = getConfig().getThreadSize();
                    if (threadSize > 0) {
                        // Pool size changes only for a positive value. Zero or negative keeps the
                        // current size.
                        AdConfig.poolSize = threadSize;
                    }
                    boolean debugEnabled = getConfig().isDebug();
                    if (debugEnabled) {
                        // Debug is only ever switched on here. A cached false leaves the current
                        // setting alone.
                        AdLogger.settings.debug = true;
                    }
                    applyConfig();
                }
            }
        }

        // A config URL from the cached config wins, and CONFIG_URL is the fallback.
        String configUrl = StringUtils.isEmpty(getConfig().getConfigUrl())
                ? AdxApi.CONFIG_URL
                : getConfig().getConfigUrl();

        HashMap params = new HashMap<>();
        params.put("appId", AxAdSdk.getInstance().getAxInitConfig().getAppId());

        // getConfig above has already filled config, so this always passes. With nothing cached,
        // the default model's version is sent.
        if (config != null) {
            params.put("configVersion", config.getConfigVersion());
        }

        AdLogger.info(new Object[]{"adx config " + params.get("configVersion") + " requestUrl : " + configUrl});

        ConfigCallback callback = new ConfigCallback(this);
        HttpBridge.request(ThreadBridge.getHttpPool(), configUrl, params, LIMOConfigResponseModel.class, callback, 10000, 10000, AdRequestHeaders.interceptor);
    }

    /**
     * Re-applies the current config. The app-list, risk and sha1 step runs only when version,
     * filter list or risk flag changed since the last apply.
     */
    public final void applyConfig() {
        try {
            final LIMOConfigResponseModel configResp = getConfig();
            postGlobalMonitor(configResp);

            // Example signature: version 12, packages [com.a, com.b], risk on gives "12|[com.a,
            // com.b]|true".
            String listKey = String.valueOf(configResp.getConfigVersion())
                    + "|" + configResp.getFilterPckNames()
                    + "|" + configResp.isReportRisk();

            // Check and set under one lock, so two concurrent applies with the same signature post
            // the work once.
            synchronized (LimoConfigManager.this) {
                if (listKey.equals(lastSignature)) {
                    return;
                }
                lastSignature = listKey;
            }

            // apply app list, risk and sha1 info
            AxHandler.postToWorker(() -> applyAppConfig(listKey, configResp));

        } catch (Throwable t) {
            AdLogger.error(t);
        }
    }

    private void applyAppConfig(final String listKey, final LIMOConfigResponseModel configResp) {
        synchronized (LimoConfigManager.this) {
            // A newer applyConfig changed lastSignature after this task was posted, so this stale
            // work is dropped.
            if (!listKey.equals(lastSignature)) {
                return;
            }
        }

        // app list info apply
        try {
            final List<String> filterPackages = configResp.getFilterPckNames();
            // The installed-app lookup runs only for a non-empty filter list. Null or empty skips
            // both storage and the report.
            final ArrayList<String> reportPackages = (filterPackages != null && !filterPackages.isEmpty())
                    ? RequestBuilder.getInstalledApps(ContextHolder.getGlobalAppContext(), filterPackages)
                    : null;

            if (reportPackages != null) {
                // The list is saved to prefs even when report id 12 is forbidden.
                PrefsStore.put("spAppListKey", GsonUtils.toJson(reportPackages));
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("apps", reportPackages);

                if (!AdLogReporter.isForbidden("12")) {
                    AdLog log = AdLogReporter.buildLog("ad_app_list", null, null);
                    log.extra = paramMap;
                    ReportBridge.logNormPriority(1, log);
                }
            }
        } catch (Exception err) {
            System.err.println(Log.getStackTraceString(err));
        }

        // app risk info report
        if (configResp.isReportRisk()) {
            // The risk check gets a new thread each time this step runs with the flag set.
            new Thread(new RiskReportTask()).start();
        }

        // app sha1 info report
        try {
            // SHA-1 is cached and reported separately. A failure in the app-list step above does
            // not stop it.
            final String sha1 = AppSignatureHelper.getSha1(ContextHolder.getGlobalAppContext());
            if (!StringUtils.isEmpty(sha1)) {
                PrefsStore.put("spCacheAppSha1", sha1);
                final Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("sha1", sha1);

                if (!AdLogReporter.isForbidden("19")) {
                    AdLog log = AdLogReporter.buildLog("ad_app_sha1", null, null);
                    log.extra = paramMap;
                    ReportBridge.logNormPriority(1, log);
                }
            }
        } catch (Throwable throwable) {
            System.err.println(Log.getStackTraceString(throwable));
        }
    }
}
