/*
 * Turns an ad click into an action. When the ad has interaction priority codes, judgeAdClick
 * builds a handler chain from them and runs it through ClickChainRunner. Otherwise it switches on
 * landingPageType to open a deep link, start a download, launch a WeChat mini program or open the
 * landing page in a browser. The browser is the fallback when jumpToMiniProgram returns false.
 * handleDownloadClick also serves type 3 directly, and openInstalledApp launches an app by its
 * package name.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velmera.adx.core.download.DownloadController;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.util.StringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public final class AdClickHandler {

    /**
     * 处理下载类广告点击
     */
    public static void handleDownloadClick(Context context, final AxNativeModel axNativeModel,
                                           final ChainCompletionHolder completion) {
        // Placeholders of "null" keep this log line from failing when the model or its download
        // info is missing.
        String requestId = axNativeModel != null ? axNativeModel.requestId : "null";
        String downloadUrl = (axNativeModel != null && axNativeModel.downloadInfo != null)
                ? axNativeModel.downloadInfo.url : "null";
        String packageName = (axNativeModel != null && axNativeModel.downloadInfo != null)
                ? axNativeModel.downloadInfo.packageName : "null";
        AdLogger.debug("limoAdx", "[event=downLoadApk_enter][requestId=" + requestId + "]" +
                "[url=" + downloadUrl + "]" +
                "[packageName=" + packageName + "]");

        // Without download info nothing starts, and the callback is completed instead so the chain
        // moves on.
        if (axNativeModel != null && axNativeModel.downloadInfo != null) {
            DownloadController.getInstance().startDownload(context, axNativeModel.downloadInfo, null);
        } else {
            AdLogger.debug("limoAdx", "[event=click_return][reason=downLoadApk_data_null]" +
                    "[dataNull=" + (axNativeModel == null) + "]" +
                    "[downloadInfoNull=" + (axNativeModel == null || axNativeModel.downloadInfo == null) + "]");
            // completion may be null, as it is when called from the landingPageType 3
            // branch.
            if (completion != null) {
                completion.callback.onComplete();
            }
        }
    }

    /**
     * Outcome callbacks for a click: the ask-dialog event, a failed jump with a reason, a
     * successful jump with its duration, and dismissal.
     */
    public interface ClickCallback {
        void onAskDialog();

        void onJumpFail(AxNativeModel axNativeModel, String reason);

        void onJumpSuccess(AxNativeModel axNativeModel, long duration);

        void onDismiss();
    }

    /**
     * 广告点击分发
     * Returns true when the ad is handled as a deep link into an app.
     */
    public static boolean judgeAdClick(AxNativeModel axNativeModel, Context context, DeepTrackingClickCallback clickCallback) {
        String landingUrl = axNativeModel != null ? axNativeModel.landingPageUrl : "null";
        AdLogger.debug("limoAdx", "[event=judgeAdClick][landingPageType=" + (axNativeModel != null ? Integer.valueOf(axNativeModel.landingPageType) : "null") +
                "][hasPriority=" + (axNativeModel != null && axNativeModel.interactionPriority != null) +
                "][url=" + landingUrl + "]");
        // Only the landingPageType 2 branch sets this, so every other path returns false.
        boolean deepApp = false;
        if (axNativeModel.interactionPriority != null) {
            String enterPackageName = axNativeModel.downloadInfo != null
                    ? axNativeModel.downloadInfo.packageName : "null";
            AdLogger.debug("limoAdx", "[event=clickPriority_enter][requestId=" + axNativeModel.requestId + "]" +
                    "[url=" + axNativeModel.landingPageUrl + "]" +
                    "[packageName=" + enterPackageName + "]");
            // The runner gets the context and model here and the handler list below; runChain is
            // called only after all three are set.
            ClickChainRunner runner = new ClickChainRunner();
            runner.context = context;
            runner.model = axNativeModel;
            // Codes map 1 to LandingPageOpener, 2 to DeepLinkOpener, 3 to DownloadHandler and 4 to
            // InstalledAppOpener, kept in list order. Unknown codes are skipped, e.g. {3, 9, 1} gives
            // [DownloadHandler, LandingPageOpener] and logs "3,9,1,". An all-unknown list still runs
            // an empty chain.
            ArrayList list = new ArrayList<>();
            int[] priorities = axNativeModel.interactionPriority;
            // ps records each code as text with a trailing comma, known or not, for the log.
            StringBuilder ps = new StringBuilder();
            for (int p : priorities) {
                ps.append(p).append(",");
                Object h = null;
                switch (p) {
                    case 1:
                        h = new LandingPageOpener();
                        break;
                    case 2:
                        // Only the deep link handler receives clickCallback; the other handlers
                        // take no arguments.
                        h = new DeepLinkOpener(clickCallback);
                        break;
                    case 3:
                        // Logged once for each occurrence of code 3 in the list.
                        String downloadUrl = axNativeModel.downloadInfo != null
                                ? axNativeModel.downloadInfo.url : "null";
                        String downloadPackage = axNativeModel.downloadInfo != null
                                ? axNativeModel.downloadInfo.packageName : "null";
                        AdLogger.debug("limoAdx", "[event=clickPriority_download_branch][requestId=" + axNativeModel.requestId + "]" +
                                "[url=" + downloadUrl + "]" +
                                "[packageName=" + downloadPackage + "]");
                        h = new DownloadHandler();
                        break;
                    case 4:
                        h = new InstalledAppOpener();
                        break;
                }
                if (h != null) {
                    list.add(h);
                }
            }
            runner.handlers = list;
            AdLogger.debug("limoAdx", "[event=clickPriority][priorities=" + ps + "][handlerCount=" + list.size() + "]");
            runner.runChain();
            AdLogger.debug("limoAdx", "[event=click_return][reason=clickPriority_dispatched][requestId=" + axNativeModel.requestId + "]");
            // Returns false after dispatch however the chain ends. landingPageType is not
            // consulted when priority codes exist.
            return false;
        }

        switch (axNativeModel.landingPageType) {
            case 2:
                // The wrapper adapts clickCallback to this model. Its onDismiss fires before the
                // deep link starts.
                AdListenerWrapper listenerWrapper = new AdListenerWrapper(clickCallback, axNativeModel);
                listenerWrapper.onDismiss();
                try {
                    DeepLinkHandler.start(context, axNativeModel, listenerWrapper);
                } catch (Exception e) {
                    // An exception from start is reported as a jump failure with its message, and
                    // deepApp is still set to true below.
                    listenerWrapper.onJumpFail(axNativeModel, e.getMessage());
                }
                deepApp = true;
                break;
            case 3:
                // No completion holder is passed, so missing download info only logs and returns.
                handleDownloadClick(context, axNativeModel, null);
                break;
            case 4:
                // The mini program is tried first. When that returns false, the landing URL opens
                // in the browser instead.
                if (!AdClickHandler.jumpToMiniProgram(context, axNativeModel)) {
                    BrowserLauncher.openUrl(axNativeModel.isOutsideForWeb, axNativeModel.landingPageUrl);
                }
                break;
            default:
                // Type 1 and any unknown type open landingPageUrl, and isOutsideForWeb is passed
                // through to the launcher unchanged.
                BrowserLauncher.openUrl(axNativeModel.isOutsideForWeb, axNativeModel.landingPageUrl);
        }
        AdLogger.debug("limoAdx", "[event=click_return][reason=judgeAdClick_switch][requestId=" + axNativeModel.requestId + "]" +
                "[landingPageType=" + axNativeModel.landingPageType + "]" +
                "[isDeppApp=" + deepApp + "]");
        return deepApp;
    }

    /**
     * Returns true once sendReq has been called without throwing; sendReq's own return value is
     * not checked. Returns false when the SDK is absent, when the ad's app id or path or the
     * configured id is empty, or on any error.
     */
    public static boolean jumpToMiniProgram(Context context, AxNativeModel ad) {
        try {
            // The configured id is the host app's id and is passed to createWXAPI. It is separate
            // from the ad's wechatAppId, which names the mini program.
            String appId = LimoConfigManager.getInstance().getConfig().getWxAppId();
            Log.d("WeChatCallbackHandler", "jumpToMiniProgram");
            if (!WechatSdkDetector.isWechatSdkAvailable() || StringUtils.isEmpty(ad.wechatAppPath) ||
                    StringUtils.isEmpty(ad.wechatAppId) || StringUtils.isEmpty(appId)) {

                AdLogger.debug("WeChatCallbackHandler", "微信路径和id不可为空");
                return false;
            }

            String userName = ad.wechatAppId;
            String path = ad.wechatAppPath;
            boolean jump = false;
            if (WechatSdkDetector.isWechatSdkAvailable()) {
                try {
                    IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = userName; // 小程序原始ID
                    req.path = path;
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版
                    api.sendReq(req);
                    jump = true;
                } catch (Exception e) {
                    AdLogger.logError(e);
                }
            }
            if (jump) {
                AdLogger.debug("微信小程序唤起成功");
                return true;
            }

            AdLogger.debug("微信功能不支持");

        } catch (Throwable e) {
            AdLogger.logError(e);
        }
        return false;
    }

    /**
     * Priority code 4: opens the installed app by its package (download package, else the deep
     * link's target package). Returns false when no package is given or it has no launch intent.
     */
    public static boolean openInstalledApp(Context context, AxNativeModel ad) {
        // The download package comes first. The deep link's targetPackage is used only when that
        // is null or empty; for example, "" and "a.b" give "a.b".
        String pkg = ad.downloadInfo != null ? ad.downloadInfo.packageName : null;
        if (StringUtils.isEmpty(pkg) && ad.deepInfo != null) {
            pkg = ad.deepInfo.targetPackage;
        }
        if (StringUtils.isEmpty(pkg)) {
            return false;
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
