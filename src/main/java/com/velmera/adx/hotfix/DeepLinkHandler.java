/*
 * Opens an ad's deep link and reports how it went. start merges remote timing settings and the
 * model's deepInfo into a DeepLinkConfig. postStart then runs on the UI thread, where it releases
 * any handler cached under the same requestId and builds a new one; the constructor picks a detect
 * strategy and a launch strategy and launches at once. A launch checks the scheme, builds a VIEW
 * intent, loads detection with a DeepLinkReportListener, logs a start event, schedules a delayed
 * release, and passes the intent to the launch strategy, with a direct startActivity if that
 * returns false. fail and release share the finished flag, so only the first of them reports, and
 * release also cancels the cleanup, frees detection and drops the cache entry.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.DeepBean;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.model.config.LIMOConfigResponseModel;
import com.velmera.adx.sdk.bridge.AdInfoBridge;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.utils.ActivityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 深层链接处理工具类
 * <p>
 * 负责处理广告深层链接的完整生命周期：
 * 从启动 deeplink 到上报成功或失败，再到资源回收。
 * 根据配置选择检测策略与拉起策略，
 * 并在监测期间管理资源的自动释放，避免内存泄漏。
 */
public final class DeepLinkHandler {
    private static final String TAG = "AdDeepUtils";
    // 按 requestId 缓存正在处理的实例
    public static final ConcurrentHashMap<String, DeepLinkHandler> instances = new ConcurrentHashMap<>();

    public final Context context;
    public final AxNativeModel model;
    public final String requestId;  // 缓存，cleanup 时用
    public final AdClickHandler.ClickCallback callback;
    public final DeepLinkConfig config;
    public final AtomicBoolean finished = new AtomicBoolean(false);  // 结果只上报一次
    /**
     * Set just before the direct startActivity that runs when the launch strategy returns false;
     * it goes into the report as "fallback" and turns a later throwable into code 6 instead of 4.
     */
    public volatile boolean fallbackUsed = false;
    /**
     * Both strategies are assigned by chooseStrategies from the constructor, before launchDeepLink
     * reads them.
     */
    public JumpDetectStrategy detectStrategy;
    public IntentHandler launchStrategy;
    /**
     * Non-null once a delayed release is posted; scheduleCleanup checks it to post only once, and
     * release removes it from the main handler and clears it.
     */
    public Runnable cleanupTask;

    /**
     * Built lazily by getAdInfo.
     */
    public VelmeraAdInfo adInfo;

    /**
     * Builds the extra map attached to the start log and the failure reports. launchType is empty
     * while launchStrategy is null. scheme is added only when deepInfo has a non-empty URL, and it
     * is an empty string when parsing gives no scheme or throws.
     */
    public final HashMap createReportData() {
        HashMap<String,Object> reportExtra = new HashMap<>();
        reportExtra.put("launchType",launchStrategy != null ? launchStrategy.getName() : "");
        reportExtra.put("detectType",config.detectType);
        reportExtra.put("dpMethod",config.dpMethod);
        reportExtra.put("hasVivoVopt",!TextUtils.isEmpty(config.vopt));
        reportExtra.put("fallback",fallbackUsed);
        DeepBean deepBean = model.deepInfo;
        if(deepBean != null && !StringUtils.isEmpty(deepBean.deepUrl)){
            String uri = model.deepInfo.deepUrl;
            String scheme = "";
            try{
                scheme = Uri.parse(uri).getScheme();
                if(scheme == null){
                    scheme = "";
                }
            }catch (Exception e){
            }
            reportExtra.put("scheme",scheme);
        }
        return reportExtra;
    }

    /**
     * 创建后立即选择检测/拉起策略并拉起 deeplink。
     */
    public DeepLinkHandler(AxNativeModel model, Context context, AdClickHandler.ClickCallback callback, DeepLinkConfig config) {
        this.context = context;
        this.model = model;
        this.requestId = model.requestId;  // 缓存 key
        this.callback = callback;
        this.config = config;

        // Strategies must be chosen first, because launchDeepLink calls both of them and
        // createReportData reads launchStrategy.
        chooseStrategies();
        launchDeepLink();
    }

    /**
     * 启动 deeplink
     * <p>
     * 此方法将启动深度链接处理流程：
     * <ol>
     *   <li>读取远端配置与 deepInfo，生成拉起配置</li>
     *   <li>在主线程释放同一 requestId 的旧实例，并创建新的处理实例</li>
     *   <li>处理实例校验 scheme、创建 Intent 并尝试拉起，同时启动检测策略</li>
     *   <li>拉起失败：立即上报并调度释放资源</li>
     * </ol>
     * <p>
     * 监测期间：
     * <ul>
     *   <li>失败事件会上报</li>
     *   <li>在 maxKeepTimeMs 后自动调用 release() 清理资源并移除缓存</li>
     * </ul>
     *
     * @param activityOrContext Activity 或 Application Context
     * @param model             广告数据模型
     * @param callback          点击处理回调
     */
    public static void start(Context activityOrContext, AxNativeModel model, AdClickHandler.ClickCallback callback) {
        // 默认配置
        LIMOConfigResponseModel configResponseModel = LimoConfigManager.getInstance().getConfig();

        // DeepLinkConfig defaults remain for any field that neither the remote config nor deepInfo
        // supplies.
        DeepLinkConfig config = new DeepLinkConfig();
        // Without remote config, the three timing fields keep their DeepLinkConfig defaults.
        if(configResponseModel != null){
            config.askDialogTimeMs = configResponseModel.getDpCheckAskDialogTime();
            config.cancelTimeMs = configResponseModel.getDpCheckCancelTime();
            config.maxKeepTimeMs = configResponseModel.getDpCheckMaxKeepTime();
        }
        DeepBean deepBean = model != null ? model.deepInfo : null;
        // When deepInfo is absent, every deep-link field keeps its default and launchDeepLink
        // later fails with code 1.
        if(deepBean != null){
            // dp_method: 1 按厂商选择拉起方式，其余走默认
            config.dpMethod = deepBean.dpMethod == 1 ? 1 : 0;
            config.vopt = DeepLinkConfig.trimToNull(deepBean.vopt);
            // dp_detect_type: 拉起结果检测方式
            config.detectType = deepBean.dpDetectType >= 0 && deepBean.dpDetectType <= 3 ? deepBean.dpDetectType : 1;
            // dp_scheme_whitelist_enabled: 白名单开关
            config.schemeWhitelistEnabled = deepBean.dpSchemeWhitelistEnabled;
            String dpSchemeWhitelist = DeepLinkConfig.trimToNull(deepBean.dpSchemeWhitelist);
            if(dpSchemeWhitelist == null) {
                config.schemeWhitelist = null;
            } else {
                // For example " http, myapp " becomes {"http", "myapp"} after splitting on commas
                // and trimming each entry.
                String[] dpSchemeWhitelistArr = dpSchemeWhitelist.split(",");
                for(int i = 0; i < dpSchemeWhitelistArr.length; i++) {
                    dpSchemeWhitelistArr[i] = dpSchemeWhitelistArr[i].trim();
                }
                config.schemeWhitelist = dpSchemeWhitelistArr;
            }
            // dp_polling_max_count: 轮询最大次数
            config.pollingMaxCount = deepBean.dpPollingMaxCount > 0 ? deepBean.dpPollingMaxCount : 100;
            // dp_polling_interval_ms: 轮询间隔
            config.pollingIntervalMs = deepBean.dpPollingIntervalMs > 0 ? deepBean.dpPollingIntervalMs : 50;
            // referrerAuthority
            config.referrerAuthority = DeepLinkConfig.trimToNull(deepBean.referrerAuthority);
            // placementId - targetPackage
            config.targetPackage = DeepLinkConfig.trimToNull(deepBean.targetPackage);
            // With no package in deepInfo, the download info's package name is used so that
            // buildIntent can pin the intent to that app.
            if(config.targetPackage == null) {
                DownloadBean downloadBean = model.downloadInfo;
                if(downloadBean != null) {
                    config.targetPackage = DeepLinkConfig.trimToNull(downloadBean.packageName);
                }
            }
        }
        // Handler construction, and with it the launch, goes through ThreadBridge.runOnUiThread
        // rather than running inline here.
        postStart(model, activityOrContext, callback, config);
    }

    /**
     * 选择监测策略和拉起策略
     */
    public final void chooseStrategies() {
        // 监测策略
        detectStrategy = switch (config.detectType) {
            // Only 0, 2 and 3 have their own strategy; 1 and any other value reach
            // ActivityStayTimer.
            case 0 -> new PollingDetectStrategy();
            case 2 -> new FocusDetectStrategy();
            case 3 -> new CombinedDetectStrategy();
            default -> new ActivityStayTimer();
        };
        AdLogger.debug(TAG, "Detect strategy: " + detectStrategy.getClass().getSimpleName());

        // 拉起策略
        launchStrategy = config.dpMethod == 1 // 按厂商选择
                ? (DeviceBrand.getBrand().contains("xiaomi") || DeviceBrand.getBrand().contains("redmi") || DeviceBrand.getBrand().contains("poco") // 小米
                ? new StartActivitiesRoute()
                : (DeviceBrand.getBrand().contains("oppo") || DeviceBrand.getBrand().contains("oneplus")|| DeviceBrand.getBrand().contains("realme") // oppo
                ? new ChainedIntentHandler(new StrictVendorRoute(), new ResolverDeepLaunchRoute())
                : (DeviceBrand.getBrand().contains("honor") // honor
                ? new ChainedIntentHandler(new TargetPackageRoute(config.targetPackage), new ResolverDeepLaunchRoute())
                : (DeviceBrand.getBrand().contains("vivo") || DeviceBrand.getBrand().contains("iqoo") // vivo
                ? new ChainedIntentHandler(new UncheckedVendorRoute(), new ResolverDeepLaunchRoute())
                : (DeviceBrand.getBrand().contains("huawei") && !DeviceBrand.getBrand().contains("honor") // 华为
                ? new ResolverDeepLaunchRoute()
                : new DefaultLaunchStrategy()))))) // 默认
                : new DefaultLaunchStrategy(); // 默认
        // With dpMethod 1 the brand string picks the route, and the first matching brand test
        // wins; most branches chain a vendor route with ResolverDeepLaunchRoute. Unmatched brands
        // and any other dpMethod use DefaultLaunchStrategy.
        AdLogger.debug(TAG, "Launch strategy: " + launchStrategy.getName());
    }

    /**
     * 启动Deep Link
     */
    public final void launchDeepLink() {
        // Failure codes from this method: 1 no deep URL, 2 scheme rejected, 5 no live activity, 3
        // no activity found for the intent, and 4 or 6 for any other throwable, depending on
        // whether the fallback ran.
        DeepBean deepBean = model.deepInfo;
        if(deepBean != null && !StringUtils.isEmpty(deepBean.deepUrl)){
            String deepUrl = deepBean.deepUrl;
            try {
                // 1. 校验 scheme
                if (config.schemeWhitelistEnabled && !SchemeValidator.isSupportedScheme(deepUrl, config.schemeWhitelist)) {
                    fail(2, "Invalid scheme: " + deepUrl);
                    return;
                }

                // 2. 创建Intent
                Intent intent = buildIntent(deepUrl);

                // 3. 获取安全Activity并加载检测
                final Activity activity = (context instanceof Activity) ? (Activity) context : ActivityUtils.getTopActivity();
                if(ActivityUtils.isActivityAlive(activity)){
                    // Detection is loaded before the intent is launched, and its
                    // DeepLinkReportListener reports back into this handler.
                    detectStrategy.load(activity, deepUrl, config, new DeepLinkReportListener(this));        // deeplink效果检测
                    VelmeraAdInfo adInfo = getAdInfo();
                    HashMap reportExtra = createReportData();

                    // 上报拉起
                    if(!AdLogReporter.isForbidden("20")) {
                        AdLog adLog = AdLogReporter.buildLog("ad_deep_start", adInfo, null);
                        adLog.extra = reportExtra;
                        ReportBridge.logNormPriority(1, adLog);
                    }

                    // 4. 启动清理调度（兜底释放缓存）
                    scheduleCleanup();

                    // 5. 执行Deep Link
                    if(!launchStrategy.handle(activity,new Intent(intent))){
                        AdLogger.debug(TAG, "Launch strategy failed, fallback to startActivity");
                        // 启动失败，尝试直接拉起
                        fallbackUsed = true;
                        activity.startActivity(new Intent(intent));
                    }
                }else{
                    // fail runs first, so the result is recorded as code 5 even if the
                    // startActivity below succeeds. The NEW_TASK flag from buildIntent allows
                    // starting from an application context.
                    fail(5, "activity is not alive");
                    // 没有可用的 Activity 时仍用当前 Context 尝试拉起
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        AdLogger.error(TAG, e);
                    }
                }
            } catch (ActivityNotFoundException e) {
                // ActivityNotFoundException is caught ahead of the general Throwable case so that
                // it gets code 3.
                AdLogger.error(TAG, e);
                fail(3, e.getMessage());
            } catch (Throwable t) {
                AdLogger.error(TAG, t);
                fail((fallbackUsed ? 6 : 4), t.getMessage());
            }
        }else{
            fail(1, "deepInfo is null");
        }
    }

    /**
     * 构建 Intent
     * <p>
     * 设置的 Intent 字段：
     * <ul>
     *  <li>Intent#ACTION_VIEW</li>
     *  <li>Intent#FLAG_ACTIVITY_NEW_TASK</li>
     *  <li>Intent#FLAG_ACTIVITY_SINGLE_TOP</li>
     *  <li>Intent#FLAG_ACTIVITY_CLEAR_TASK</li>
     * </ul>
     *
     * @param deepUrl deep链接的url
     * @return Intent
     */
    public final Intent buildIntent(String deepUrl) {

        // 1. 构建基础 Intent
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepUrl));
        // NEW_TASK is what lets the context.startActivity path in launchDeepLink start from a
        // non-Activity context.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        // 2. 添加 referrer extra
        String referrerAuthority = config.referrerAuthority;
        if (!TextUtils.isEmpty(referrerAuthority)) {
            Uri referrer = Uri.parse("android-app://" + referrerAuthority);
            intent.putExtra(Intent.EXTRA_REFERRER, referrer);

            // EXTRA_REFERRER_NAME is added only from API 22, the level where the platform defines
            // it.
            if (Build.VERSION.SDK_INT >= 22) {
                intent.putExtra(Intent.EXTRA_REFERRER_NAME, referrer.toString());
            }
        }

        // 3. 指定目标包名
        String packageName = config.targetPackage;
        // If the query throws or finds no activity with a package name, packageName stays empty
        // and the intent is left implicit.
        if (TextUtils.isEmpty(packageName)) {
            try {
                // 未配置包名时，取第一个可以处理该 Intent 的 Activity 所在包
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfoList != null) {
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        if (resolveInfo.activityInfo != null
                                && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                            packageName = resolveInfo.activityInfo.packageName;
                            break;
                        }
                    }
                }
            } catch (RuntimeException e) {
                AdLogger.error(TAG, e);
            }
        }

        // Pinning the package limits resolution to that one app.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    /**
     * Replacing and creating handlers happens on the UI thread, the same thread the scheduled
     * cleanup posts to.
     */
    public static void postStart(final AxNativeModel model, final Context activityOrContext, final AdClickHandler.ClickCallback callback, final DeepLinkConfig config) {
        ThreadBridge.runOnUiThread("", () -> {
            // 去除已有的
            DeepLinkHandler exists = instances.remove(model.requestId);
            if (exists != null) {
                exists.release();
            }
            // 创建最新的
            Context context = activityOrContext instanceof Activity ? activityOrContext : activityOrContext.getApplicationContext();
            DeepLinkHandler handler = new DeepLinkHandler(model, context, callback, config);
            // The entry is put after the constructor has already launched; if that launch failed
            // at once, the delayed release still finds this handler under the key and removes it.
            instances.put(model.requestId, handler);
        });
    }


    /**
     * 辅助工具方法：处理失败
     *
     * @param code     错误码
     * @param errorMsg 错误消息
     */
    public final void fail(int code, String errorMsg) {
        // compareAndSet lets only the first of fail or release through, so the callback and
        // failure report happen at most once.
        if (finished.compareAndSet(false, true)) {
            callback.onJumpFail(model, errorMsg);
            // 上报失败
            AdLogReporter.reportDeepFail(getAdInfo(), code, errorMsg, createReportData());
            // If a cleanup is already pending, scheduleCleanup returns without posting another.
            scheduleCleanup(); // 启动清理调度（兜底）
        }
    }

    /**
     * 释放资源
     */
    public final synchronized void release() {
        // Called by postStart when a handler for the same requestId is replaced, and by the
        // delayed cleanup task.
        try {
            // Reaching release with no result yet is reported as code 9 "inconclusive", and
            // setting finished also blocks any later fail.
            if (finished.compareAndSet(false, true)) {
                // 上报失败
                AdLogReporter.reportDeepFail(getAdInfo(), 9, "inconclusive", createReportData());
            }
            // 1. 取消任务调度
            if (cleanupTask != null) {
                // Removing the pending task matters when release is called early, so the delayed
                // call does not run release a second time.
                ThreadBridge.getMainHandler().removeCallbacks(cleanupTask);
                cleanupTask = null;
            }
            // 2. 检测策略释放
            if (detectStrategy != null) {
                detectStrategy.release();
            }
            // 3. 主动清除缓存
            DeepLinkHandler exists = instances.get(requestId);
            // postStart may already have put a newer handler under this key, so the entry is
            // removed only when it is this instance.
            if (exists == this) { // 只移除“自己”
                instances.remove(requestId);
            }
        } catch (Exception e) {
            AdLogger.error(TAG, e);
        }
    }

    /**
     * 调度清理任务
     * <p>
     * 在 maxKeepTimeMs 后自动调用 release()
     */
    public final void scheduleCleanup() {
        if (cleanupTask != null) return; // 已调度
        cleanupTask = this::release;
        // Fires release after config.maxKeepTimeMs; release cancels it by removing this same
        // Runnable from the main handler.
        ThreadBridge.runOnUiThreadDelayed("deeplink_cleanup_" + requestId, cleanupTask, config.maxKeepTimeMs);
    }

    /**
     * Built on first use and then reused, so the start log and failure reports share one
     * VelmeraAdInfo and its creation timestamp.
     */
    public final VelmeraAdInfo getAdInfo() {
        if(adInfo == null) {
            adInfo = AdInfoBridge.create(AdLoader.toBridgeFormat(model.adFormatEnum), model.adUnitId, model.requestId, model.price, 0.0, "", "", "", System.currentTimeMillis());
        }
        return adInfo;
    }
}
