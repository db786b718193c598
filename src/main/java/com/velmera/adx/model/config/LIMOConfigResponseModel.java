/*
 * Holds SDK configuration values such as connection timeouts, thread count, report and config
 * URLs, reporting switches and deep-link check timings, exposed through final getters. Three URL
 * getters fall back to AdxApi constants when the stored value is empty and write that constant
 * back into the field. Two numeric getters normalize their values before returning them, and the
 * rest return fields as stored.
 */
package com.velmera.adx.model.config;

import com.velmera.adx.hotfix.AdxApi;
import com.velmera.adx.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class LIMOConfigResponseModel implements Serializable {
    /**
     * Used both as the starting value of clickActionDebounceMs and as the replacement when a
     * negative value is stored.
     */
    private static final long DEFAULT_CLICK_ACTION_DEBOUNCE_MS = 300;

    /**
     * Has no initializer, so getFilterPckNames returns null until something assigns a list.
     */
    private List<String> filterPckNames;
    private long configVersion;
    private int lmConnectTimeout;
    private int lmReadTimeout;
    private int threadSize;
    private int dpCheckAskDialogTime = 2000;
    private int dpCheckCancelTime = 500;
    private long dpCheckMaxKeepTime = 60*1000L;
    private String noReportDeepActFormat = "";
    private String configURL = "";
    private String reportURL = "";
    // 是否上报风险
    private boolean isReportRisk = false;
    // 不上报的格式
    private String noReportFormat = "";

    // 是否debug模式
    private boolean isDebug = false;
    // 是否启用 app 安装上报
    private boolean isAppInstallReportEnabled = false;
    // 自动唤起的最短间隔（秒）；默认 3600
    private int autoJumpMinIntervalSec = 3600;
    // 广告点击高频防抖间隔（毫秒）
    private long clickActionDebounceMs = DEFAULT_CLICK_ACTION_DEBOUNCE_MS;

    private String adRqHost;

    private String wxAppId;

    /**
     * 广告请求的地址
     */
    public final String getAdRqHost() {
        // When the host is empty, the AdxApi default is stored into the field, so later calls
        // return it without going back to the constant.
        if (StringUtils.isEmpty(adRqHost)) adRqHost = AdxApi.SERVER_URL;
        return adRqHost;
    }

    public final long getAutoJumpMinIntervalMs() {
        // Zero or negative seconds give 0; otherwise the value is multiplied in long arithmetic,
        // so the default 3600 gives 3600000 without int overflow.
        return autoJumpMinIntervalSec <= 0 ? 0 : autoJumpMinIntervalSec * 1000L;
    }

    public final long getClickActionDebounceMs() {
        // Only negative values are replaced by the 300 default; zero is returned unchanged, for
        // example -5 gives 300 and 0 gives 0.
        return clickActionDebounceMs < 0 ? DEFAULT_CLICK_ACTION_DEBOUNCE_MS : clickActionDebounceMs;
    }

    /**
     * 是否启用 app 安装上报
     */
    public final boolean isAppInstallReportEnabled() {
        return isAppInstallReportEnabled;
    }

    /**
     * 获取配置拉取地址
     */
    public final String getConfigUrl() {
        // Same fallback as the host getter: an empty URL is replaced once by AdxApi.CONFIG_URL and
        // kept.
        if (StringUtils.isEmpty(configURL)) configURL = AdxApi.CONFIG_URL;
        return configURL;
    }

    /**
     * 获取上报的地址
     */
    public final String getReportUrl() {
        // An empty report URL is replaced by AdxApi.REPORT_LOG_URL, which then stays in the field
        // for later calls.
        if (StringUtils.isEmpty(reportURL)) reportURL = AdxApi.REPORT_LOG_URL;
        return reportURL;
    }

    public final String getWxAppId() {
        return wxAppId;
    }

    public final String getNoReportFormat() {
        return noReportFormat;
    }

    public final boolean isDebug() {
        return isDebug;
    }

    public final int getThreadSize() {
        return threadSize;
    }

    public final int getLmConnectTimeout() {
        return lmConnectTimeout;
    }

    public final int getLmReadTimeout() {
        return lmReadTimeout;
    }

    public final boolean isReportRisk() {
        return isReportRisk;
    }

    public final List<String> getFilterPckNames() {
        return filterPckNames;
    }

    public final long getConfigVersion() {
        return configVersion;
    }

    public final int getDpCheckAskDialogTime() {
        return dpCheckAskDialogTime;
    }

    public final int getDpCheckCancelTime() {
        return dpCheckCancelTime;
    }

    public final long getDpCheckMaxKeepTime() {
        return dpCheckMaxKeepTime;
    }

}
