/*
 * Initializes the SDK from one shared instance. It first checks the init config, then stores it
 * and sets up preferences, app config, reporting, remote config loading, device helpers and
 * provider SDKs, and finally posts a cache restore to a worker. The result goes out once through
 * reportInitEvent and once through the InitListener, and any exception thrown by the listener is
 * logged. After core init succeeds, WeChat registration and the logger debug setup run in their
 * own try blocks. Their failures are only logged and leave the success already reported unchanged.
 */
package com.velmera.adx.sdk;

import android.app.Application;
import android.content.Context;

import com.velmera.adx.hotfix.AdConfig;
import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.AxHandler;
import com.velmera.adx.hotfix.WechatSdkDetector;
import com.velmera.adx.hotfix.LimoConfigManager;
import com.velmera.adx.hotfix.PrefsStore;
import com.velmera.adx.hotfix.SdkInfoProvider;
import com.velmera.adx.hotfix.SimpleAdError;
import com.velmera.adx.hotfix.WxMiniProgramHandler;
import com.velmera.adx.model.CacheRestoreTask;
import com.velmera.adx.model.DeviceInfo;
import com.velmera.adx.provider.AdxProviderManager;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.util.sketch.SketchManager;
import com.velmera.common.device.DeviceCommon;
import com.velmera.media.AdLog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class AxAdSdk {

    /**
     * Created eagerly; the public field and getInstance return the same object.
     */
    public static final AxAdSdk instance = new AxAdSdk();
    /**
     * Replaced on each successful pass of initialize; getAxInitConfig fills in a default when it
     * is still null.
     */
    public AxInitConfig config;
    public static AxAdSdk getInstance() {
        return instance;
    }

    /**
     * SDK初始化
     * */
    public void initialize(Context context, AxInitConfig axInitConfig){
        try {
            // Passes a no-op listener, so callers of this overload learn the result only through
            // the init log event.
            initialize(context, axInitConfig, (initSuc, errMsg) -> {

            });
        } catch (Exception e) {
            AdLogger.logError(e);
        }
    }

    /**
     * SDK初始化
     * */
    public void initialize(Context context, AxInitConfig axInitConfig, InitListener initListener) {
        try {
            // A null config or empty appId stops before any state changes, reports a failure with
            // an empty appId and calls the listener with false.
            if(axInitConfig == null || StringUtils.isEmpty(axInitConfig.getAppId())) {
                reportInitEvent( "", "axInitConfig or appId is null");
                if (initListener != null) {
                    try{
                        initListener.initCallback(false, "axInitConfig or appId is null");
                    }catch (Throwable e){
                        AdLogger.logError("init listener error " + e);
                    }
                }
                return;
            }

            ContextHolder.init(context);
            // Must be assigned before the later getAxInitConfig calls; otherwise those calls would
            // build a default config and lose the caller's debug flag and controller.
            config = axInitConfig;
            Context appCtx = context.getApplicationContext();
            // Prefs are created only once, named after the package, private to the app.
            if (PrefsStore.prefs == null) {
                String packageName = appCtx.getPackageName();
                if (packageName == null) {
                    // Thrown inside the try, so the catch below reports it as an init failure like
                    // any other step.
                    throw new NullPointerException("Prefs key may not be null");
                }
                PrefsStore.prefs = appCtx.getSharedPreferences(packageName, Context.MODE_PRIVATE);
            }
            // The cast assumes the application context is an Application; a ClassCastException
            // here is caught below and reported as an init failure.
            AdConfig.init((Application) context.getApplicationContext());
            //上报初始化
            AdLogReporter.initReporting();

            // 拉取LIMO配置
            LimoConfigManager.getInstance().loadConfig();

            SketchManager.initConfig(context, getAxInitConfig().isDebug());
            DeviceCommon.Instance.initDeviceCommon((Application) context.getApplicationContext(),
                    getAxInitConfig().getCommonCustomController());

            // 初始化厂商SDK
            AdxProviderManager.getInstance().init(new SdkInfoProvider());
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            Context cacheCtx = context.getApplicationContext();
            if (cacheCtx != null) {
                // The cache restore runs on the worker thread, so the caller's thread does not
                // wait for it.
                AxHandler.postToWorker(new CacheRestoreTask(deviceInfo, cacheCtx));
            }
        } catch (Throwable e) {
            // Steps that ran before the failure are not undone, so config and preferences may
            // already be set when failure is reported.
            AdLogger.logError("init error" + e);
            // Uses an empty appId when there is no config, so building the report does not throw.
            reportInitEvent(axInitConfig != null ? axInitConfig.getAppId() : "", e.getMessage());
            String errMsg = e.getMessage();
            if (initListener != null) {
                try{
                    initListener.initCallback(false, errMsg);
                }catch (Throwable e1){
                    AdLogger.logError("init listener error " + e1);
                }
            }
            return;
        }

        // An empty errMsg marks the event as a success for reportInitEvent.
        reportInitEvent(axInitConfig.getAppId(), "");
        if (initListener != null) {
            try{
                initListener.initCallback(true, "");
            }catch (Throwable e){
                AdLogger.logError("init listener error " + e);
            }
        }

        try {
            // Runs only after success has been reported, so a failure here is logged and never
            // reaches the listener.
            if(WechatSdkDetector.isEnabled()) {
                WxMiniProgramHandler handler;
                // The lock makes concurrent initializations create at most one shared handler.
                synchronized (WxMiniProgramHandler.class) {
                    if (WxMiniProgramHandler.instance == null) {
                        WxMiniProgramHandler.instance = new WxMiniProgramHandler();
                    }
                    handler = WxMiniProgramHandler.instance;
                }
                String wxAppId = LimoConfigManager.getInstance().getConfig().getWxAppId();
                // The WeChat Open SDK registration and the handler context are set only when the
                // remote config supplies a WeChat app id.
                if (!StringUtils.isEmpty(wxAppId)) {
                    WXAPIFactory.createWXAPI(context, wxAppId, true).registerApp(wxAppId);
                    handler.context = context.getApplicationContext();
                }
            }
        } catch (Throwable e) {
            AdLogger.logError(e);
        }

        try {
            // Set last, so log calls made earlier in initialize follow the previous debug setting.
            AdLogger.settings.debug = getAxInitConfig().isDebug();
            AdLogger.log(new Object[]{"init success, appId = " + axInitConfig.getAppId()});
        } catch (Throwable e) {
            AdLogger.logError(e);
        }
    }

    /**
     * 上报init类型的log，errMsg有内容时为失败，否则为成功
     *
     * @param appId  appId
     * @param errMsg 错误信息
     */
    public static void reportInitEvent(String appId, String errMsg) {
        try {
            HashMap<String, Object> param = new HashMap<>();
            param.put("application_id", appId);
            SimpleAdError error = new SimpleAdError(errMsg);

            // Building and queuing the log is skipped when AdLogReporter forbids this log type.
            if (!AdLogReporter.isForbidden("1")) {
                AdLog log = AdLogReporter.buildLog("init", null, error);
                log.extra = param;
                ReportBridge.logNormPriority(1, log);
            }
        } catch (Throwable e) {
            AdLogger.logError(e);
        }
    }

    /**
     * SDK获取初始化配置
     * */
    public AxInitConfig getAxInitConfig(){
        // Returns a builder default with an empty appId when initialize has not stored a config
        // yet; that default is kept for later calls.
        if(config == null){
            config = new AxInitConfig.Builder().build();
        }
        return config;
    }

    public String getSdkVersion(){
        return "2.0.36";
    }

}
