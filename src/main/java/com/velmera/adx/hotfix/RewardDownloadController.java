/*
 * Drives the download, install and open flow for a rewarded ad and decides when the reward is
 * earned. initStateTracker creates an AppInstallStateTracker for the package with this object as
 * its listener. initRewardTrigger derives effectiveTrigger from the configured trigger and the
 * tracker state, so it must run after the tracker exists to take that state into account. Button
 * clicks pick the next step from the tracker state, and onStateChanged logs and reports each
 * change, then calls onRewardReady when effectiveTrigger is met. Host data is read through
 * RewardHostAdapter.source.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.velmera.adx.core.download.DownloadController;
import com.velmera.adx.model.AppInstallState;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.model.RewardBean;
import com.velmera.adx.model.RewardTrigger;
import com.velmera.adx.model.config.LIMOConfigResponseModel;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.StringUtils;
import com.velmera.utils.ActivityUtils;

import java.io.File;

/**
 * 激励视频下载控制器
 * <p>
 * 负责决定激励触发时机和下载安装引导流程。
 * <p>
 * 激励触发时机：
 * - 根据RewardInfo配置的rewardTrigger判断：下载完成 / 安装完成 / 激活打开
 * - 实际生效时机取配置与当前安装状态的较高值
 * - 达到触发时机后通知宿主发放奖励，并上报下载/安装/拉起事件
 */
public final class RewardDownloadController implements AppInstallStateTracker.StateChangeListener {

    /**
     * Every use casts host to RewardHostAdapter, and the constructor only accepts that type.
     */
    public final RewardHost host;

    /** 应用安装状态追踪器 */
    public AppInstallStateTracker tracker;

    /** 引导按钮下载监听器（复用同一实例） */
    public RewardDownloadListener guideDownloadListener;
    /** 已配置的奖励触发时机 */
    public RewardTrigger rewardTrigger;
    /** 实际生效的触发时机（取RewardInfo配置与安装状态的较高值） */
    public RewardTrigger effectiveTrigger;
    /** 拉起后要求的停留时长（秒） */
    public int staySeconds;
    /** 引导按钮安装回调监听器（复用同一实例） */
    public RewardInstallCallback installCallback;
    public volatile boolean downloading;

    /** 待触发激励的停留倒计时（秒） */
    public int stayCountdown;
    public boolean rewardPending;
    /** 拉起后等待停留时长的待触发标记 */
    public boolean launchPending;
    /**
     * Not read by any method shown.
     */
    public long lastStateTime;

    public Button rewardButton;
    /**
     * The current launch-detection strategy; launchByPackageName releases it before replacing it.
     */
    public JumpDetectStrategy openStrategy;

    /** Set by RewardDecoratorForDL.onDestroy; download and install results are dropped after it. */
    public volatile boolean destroyed;
    /**
     * Stay still owed after an app launch that came back too early (LaunchDetectAdapter): while
     * openStayActive, each later time away from the player counts toward openStayRemain seconds.
     */
    public boolean openStayActive;
    public boolean openStayTiming;
    public long openStayStartTime;
    public int openStayRemain;

    public RewardDownloadController(RewardHostAdapter host) {
        this.host = host;
    }

    public interface RewardHost {
    }

    /**
     * True only with a model filePath, a live host activity and an APK that passes validateApk; on
     * failure it logs whether the file exists to tell a missing file from an invalid one.
     */
    public final boolean hasLocalApk() {
        AxNativeModel m = ((RewardHostAdapter) host).source.rewardModel;
        if (m == null || m.downloadInfo == null || StringUtils.isEmpty(m.downloadInfo.filePath)) {
            return false;
        }
        AdHostContext context = ((RewardHostAdapter) host).source.hostRef.get();
        Activity act = context != null ? context.activity : null;
        if (act == null) {
            return false;
        }
        boolean ok = ApkPackageUtils.validateApk(act, m.downloadInfo.filePath);
        if (!ok) {
            AdLogger.logInfo("AdDownload", "[event=hasLocalApk][result=invalid][filePath=" + m.downloadInfo.filePath + "][exists=" + new File(m.downloadInfo.filePath).exists() + "]");
        }
        return ok;
    }

    public final void openDeepLinkOrLaunch(Activity act) {
        AxNativeModel m = ((RewardHostAdapter) host).source.rewardModel;
        if (m == null || act == null) return;
        // A failed deep-link start goes through callback.fail, which falls back to
        // launchByPackageName.
        if (m.deepInfo != null && !StringUtils.isEmpty(m.deepInfo.deepUrl)) {
            DeepLinkCallback callback = new DeepLinkCallback(this, act, m);
            callback.begin();
            try {
                DeepLinkHandler.start(act, m, callback);
            } catch (Exception e) {
                callback.fail(m, e.getMessage());
            }
        } else {
            // 无 deep_info 时直接按包名拉起
            launchByPackageName(act, m);
        }
    }

    public final void onGuideDownloadClick() {
        // With no tracker the click does nothing; initStateTracker must run first.
        if (tracker == null) return;

        AppInstallState state = tracker.state;

        AdHostContext context = ((RewardHostAdapter) host).source.hostRef.get();
        Activity act = context != null ? context.activity : null;
        AxNativeModel m = ((RewardHostAdapter) host).source.rewardModel;
        DownloadBean d = m != null ? m.downloadInfo : null;
        AdLogger.logInfo("AdDownload", "[event=onGuideDownloadClick][state=" + state + "][filePath=" + (d != null ? d.filePath : "null") + "][url=" + (d != null ? d.url : "null") + "][packageName=" + (d != null ? d.packageName : "null") + "]");

        switch (state) {
            case NOT_DOWNLOADED:
            case DOWNLOAD_FAILED:
                // filePath已有本地包则视同已下载，直接安装跳过下载
                if (hasLocalApk()) {
                    tracker.transitionTo(AppInstallState.DOWNLOADED);
                    if (installCallback == null) {
                        installCallback = new RewardInstallCallback(this);
                    }
                    DownloadController.getInstance().triggerInstall(act, d, installCallback);
                } else if (act != null) {
                    Toast.makeText(act, "正在下载", Toast.LENGTH_SHORT).show();
                    if (guideDownloadListener == null) {
                        guideDownloadListener = new RewardDownloadListener(this);
                    }
                    DownloadController.getInstance().startDownload(act, d, guideDownloadListener);
                }
                break;
            // A download already running only shows a message; no second download starts.
            case DOWNLOADING:
                if (act != null) {
                    Toast.makeText(act, "正在下载", Toast.LENGTH_SHORT).show();
                }
                break;
            case DOWNLOADED:
            case INSTALL_FAILED:
                if (installCallback == null) {
                    installCallback = new RewardInstallCallback(this);
                }
                DownloadController.getInstance().triggerInstall(act, d, installCallback);
                break;
            // Installed or already opened apps are launched again, which can lead to OPENED and
            // satisfy an OPEN trigger.
            case INSTALLED:
            case OPENED:
                openDeepLinkOrLaunch(act);
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否已达到激励触发时机
     */
    public final boolean isRewardTriggered() {
        if (tracker == null){
            return false;
        }
        // Codes compare stage order: DOWNLOAD is met by DOWNLOADED or any state with a code at
        // least as high, INSTALL by INSTALLED or higher, and OPEN only by OPENED exactly.
        switch (effectiveTrigger) {
            case DOWNLOAD:
                return tracker.state.code >= AppInstallState.DOWNLOADED.code;
            case INSTALL:
                return tracker.state.code >= AppInstallState.INSTALLED.code;
            case OPEN:
                return tracker.state == AppInstallState.OPENED;
            default:
                return false;
        }
    }

    /**
     * rewardModel must be non-null; without rewardInfo the trigger defaults to DOWNLOAD with no
     * stay time.
     */
    public final void initRewardTrigger() {
        RewardBean reward = ((RewardHostAdapter) host).source.rewardModel.rewardInfo;
        if (reward != null) {
            rewardTrigger = reward.rewardTrigger;
            staySeconds = reward.openStaySecond;
        } else {
            rewardTrigger = RewardTrigger.DOWNLOAD;
            staySeconds = 0;
        }

        // 实际生效触发时机 = RewardInfo配置与安装状态的较高值
        if (tracker == null) {
            effectiveTrigger = rewardTrigger;
        } else {
            AppInstallState state = tracker.state;
            RewardTrigger autoTrigger;
            // The auto trigger is one stage past the current state. Example: a DOWNLOADED app
            // gives INSTALL, so a configured trigger with a lower value is raised and is not met
            // until installation.
            if (state.code >= AppInstallState.INSTALLED.code) {
                autoTrigger = RewardTrigger.OPEN;
            } else if (state.code >= AppInstallState.DOWNLOADED.code) {
                autoTrigger = RewardTrigger.INSTALL;
            } else {
                autoTrigger = RewardTrigger.DOWNLOAD;
            }
            effectiveTrigger = rewardTrigger.value >= autoTrigger.value ? rewardTrigger : autoTrigger;
        }
        AdLogger.logInfo("AdDownload", "rewardTrigger=" + rewardTrigger + " effectiveTrigger=" + effectiveTrigger + " initState=" + (tracker != null ? tracker.state : "null"));
    }

    public final void initStateTracker(Activity act) {
        // rewardModel must be non-null; with no download info the tracker gets an empty package
        // name and no APK path.
        DownloadBean d = ((RewardHostAdapter) host).source.rewardModel.downloadInfo;
        String packageName = d != null ? d.packageName : "";
        // 本地包路径，用于安装校验与启动
        String url = d != null ? d.url : null;
        String apkPath = url != null ? ApkPathResolver.buildApkPath(act, url) : null;
        tracker = new AppInstallStateTracker(packageName, apkPath);
        tracker.listener = this;
        tracker.initState(act);
        // 初始状态已达到DOWNLOADED但filePath为空时，用下载路径回填
        if (d != null && apkPath != null && tracker.state.code >= AppInstallState.DOWNLOADED.code && StringUtils.isEmpty(d.filePath)) {
            d.filePath = apkPath;
            AdLogger.logInfo("AdDownload", "[event=initStateTracker_backfillFilePath][state=" + tracker.state + "][filePath=" + apkPath + "][packageName=" + packageName + "]");
        }
        AdLogger.logInfo("AdDownload", "[event=initStateTracker_done][state=" + tracker.state + "][downloadPath=" + apkPath + "][filePath=" + (d != null ? d.filePath : "null") + "][packageName=" + packageName + "]");
    }

    /**
     * 在内容视图中绑定奖励按钮
     */
    public final void bindRewardButton(Activity container, ViewGroup contentView) {
        // The button is looked up by resource name; a layout without it leaves the controller
        // without a button and click handling.
        rewardButton = contentView.findViewById(ResUtils.getId(container, "lm_reward_card_button"));
        if (rewardButton == null) return;

        if (host instanceof AdViewController) {
            ((AdViewController) host).attachView(rewardButton);
        }

        rewardButton.setOnClickListener(this::onRewardButtonClick);
    }

    private void onRewardButtonClick(View v) {
        // Clicks the ad controller does not take are ignored.
        if (!((RewardHostAdapter) host).source.delegate.handleClick(true)) {
            return;
        }

        onGuideDownloadClick();
    }

    /**
     * Installs the downloaded package with the shared install listener; needs a live host.
     */
    public final void install() {
        // Stops silently if the host context, its activity or the model is gone.
        AdHostContext context = ((RewardHostAdapter) host).source.hostRef.get();
        AxNativeModel m = ((RewardHostAdapter) host).source.rewardModel;
        if (context == null || context.activity == null || m == null) return;
        if (installCallback == null) {
            installCallback = new RewardInstallCallback(this);
        }
        DownloadController.triggerInstall(context.activity, m.downloadInfo, installCallback);
    }

    public final void launchByPackageName(Context context, AxNativeModel model) {
        String pkg = model.downloadInfo != null ? model.downloadInfo.packageName : null;
        if (StringUtils.isEmpty(pkg)) return;
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                // Needed because context may not be an Activity, and starting an activity from
                // another context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Activity act = context instanceof Activity ? (Activity) context : ActivityUtils.getTopActivity();
                context.startActivity(intent);

                if (ActivityUtils.isActivityAlive(act)) {
                    // Only one detection strategy runs at a time; the previous one is released
                    // before the new one is chosen.
                    if (this.openStrategy != null) {
                        this.openStrategy.release();
                    }
                    // Without config, the timing values keep their DeepLinkConfig defaults.
                    LIMOConfigResponseModel c = LimoConfigManager.getInstance().getConfig();
                    DeepLinkConfig cfg = new DeepLinkConfig();
                    if (c != null) {
                        cfg.askDialogTimeMs = c.getDpCheckAskDialogTime();
                        cfg.cancelTimeMs = c.getDpCheckCancelTime();
                        cfg.maxKeepTimeMs = c.getDpCheckMaxKeepTime();
                    }
                    JumpDetectStrategy helper;
                    // 根据配置选择拉起检测策略
                    switch (cfg.detectType) {
                        case 3:
                            helper = new CombinedDetectStrategy();
                            break;
                        case 2:
                            helper = new FocusDetectStrategy();
                            break;
                        case 0:
                            helper = new PollingDetectStrategy();
                            break;
                        default:
                            helper = new ActivityStayTimer();
                            break;
                    }
                    this.openStrategy = helper;

                    // LaunchDetectAdapter receives the detection result and decides how to treat
                    // the stay.
                    helper.load(act, "", cfg, new LaunchDetectAdapter(this));
                } else if (staySeconds > 0) {
                    // 配置了停留时长时，记录待触发状态及倒计时
                    launchPending = true;
                    stayCountdown = staySeconds;
                } else {
                    if (null != tracker) {
                        // No stay is required, so the launch counts as opened at once, which can
                        // meet an OPEN trigger.
                        tracker.transitionTo(AppInstallState.OPENED);
                    }
                }
            } else {
                AdLogger.logWarn("AdDownload", "launchByPackageName: no launch intent for " + pkg);
            }
        } catch (Exception e) {
            AdLogger.logError("AdDownload", "launchByPackageName failed: " + pkg, e);
        }
    }

    // === StateChangeListener 实现 ===

    @Override
    public final void onStateChanged(AppInstallState oldState, AppInstallState newState) {
        AxNativeModel model = ((RewardHostAdapter) host).source.rewardModel;
        // The install key serves as a trace id so log lines for one download can be matched.
        String key = model != null && model.downloadInfo != null ? model.downloadInfo.getInstallKey() : "unknown";
        AdLogger.logInfo("AdDownload", "[traceId=" + key + "][event=stateChanged][old=" + oldState + "][new=" + newState + "][effectiveTrigger=" + effectiveTrigger + "][thread=" + Thread.currentThread().getName() + "]");

        // 上报下载/安装/拉起生命周期埋点
        if (model != null) {
            String event = null;
            // Only these states map to an event; any other new state, such as INSTALL_FAILED,
            // reports nothing.
            switch (newState) {
                case DOWNLOADING:
                    event = "ad_download_start";
                    break;
                case DOWNLOADED:
                    event = "ad_download_complete";
                    break;
                case DOWNLOAD_FAILED:
                    event = "ad_download_failed";
                    break;
                case INSTALLING:
                    event = "ad_install_start";
                    break;
                case INSTALLED:
                    event = "ad_install_complete";
                    break;
                case OPENED:
                    event = "ad_app_open";
                    break;
                default:
                    break;
            }
            if (event != null) RewardVideoReport.reportEvent(model, event);
        }

        // Checked on every state change, so onRewardReady can run again for each later change that
        // still meets the trigger.
        if (isRewardTriggered()) {
            AdLogger.logInfo("AdDownload", "[traceId=" + key + "][event=rewardTriggered][trigger=" + effectiveTrigger + "][state=" + newState + "][thread=" + Thread.currentThread().getName() + "]");
            ((RewardHostAdapter) host).source.onRewardReady();
        }
    }

    /**
     * Deep-link outcome for openDeepLinkOrLaunch: an open counts like a detected launch, and a
     * failed deep link falls back to launching the package.
     */
    public static final class DeepLinkCallback implements AdClickHandler.ClickCallback {
        /**
         * The controller whose launchByPackageName is the fallback when the deep link fails.
         */
        public final RewardDownloadController owner;
        public final Activity activity;
        public final AxNativeModel model;

        public DeepLinkCallback(RewardDownloadController owner, Activity activity, AxNativeModel model) {
            this.owner = owner;
            this.activity = activity;
            this.model = model;
        }

        public void begin() {
            // Logging only; no state is changed when the deep link starts.
            AdLogger.logInfo("AdDownload", "[event=deepLink_begin][requestId=" + model.requestId + "]");
        }

        public void fail(AxNativeModel m, String reason) {
            AdLogger.logWarn("AdDownload", "[event=deepLink_fail][reason=" + reason + "]");
            owner.launchByPackageName(activity, m);
        }

        @Override
        public void onAskDialog() {
        }

        @Override
        public void onJumpFail(AxNativeModel m, String reason) {
            fail(m, reason);
        }

        @Override
        public void onJumpSuccess(AxNativeModel m, long stayMillis) {
            // A successful deep link is handed to a new LaunchDetectAdapter with its stay time,
            // the same path as a detected package launch.
            new LaunchDetectAdapter(owner).onDetected(stayMillis);
        }

        @Override
        public void onDismiss() {
        }
    }
}
