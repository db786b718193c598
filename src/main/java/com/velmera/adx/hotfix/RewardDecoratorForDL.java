/*
 * Wraps a reward ad controller, adds a guide popup and one of two reward flows, and layers its own
 * work around the lifecycle calls it forwards to the wrapped delegate. start() reads the host's
 * native model, chooses the download template or the faster-reward template, parses the popup
 * settings, builds the popup inside the delegate's container and registers itself as the
 * delegate's listener. Host stop and resume calls drive two timers. In the download template they
 * measure time spent in the opened app. In faster mode they measure time away after a popup click
 * and pause or resume a reporting task kept in RewardTrackingScheduler's shared maps. The popup
 * first appears once playback passes a trigger second and can reappear after each dismissal, up to
 * a maximum count; onDestroy() cancels pending work and drops every reference, including the
 * delegate.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmera.adx.core.download.DownloadController;
import com.velmera.adx.enums.AdInteractionEnum;
import com.velmera.adx.enums.AdTemplateEnum;
import com.velmera.adx.model.AppInstallState;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.RewardBean;
import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.adx.util.Dips;
import com.velmera.adx.util.ImageUtil;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.view.AxImageView;
import com.velmera.common.serialize.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a reward ad view and adds two modes on top of it: a download template, and a faster-reward
 * template where the user is paid for time spent away after a jump. It also adds a guide popup
 * that can reappear after dismissal. The wrapper installs itself as the delegate's listener in
 * start().
 */
public final class RewardDecoratorForDL extends ForwardingAdView implements AdViewListener {


    /**
     * Guards fireRewardSuccessUrls() so its success URLs go out at most once per wrapper; it is
     * separate from the delegate's own rewardFired flag, which onRewardVideoSecond() reads.
     */
    public final AtomicBoolean rewardFired = new AtomicBoolean(false);
    /**
     * Bound to the main looper; scheduleNextPopup() posts delayed popups here and onDestroy()
     * removes the pending one.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak so the wrapper does not keep the host alive; uses check it for null and isDestroyed(),
     * and onDestroy() clears it and sets it to null.
     */
    public WeakReference<AdHostContext> hostRef;
    /**
     * Picks the delay before a popup reappears, within the range parsed from randomPopupTime.
     */
    public final Random random = new Random();

    /** 是否为激励下载模板 */
    public boolean isDownloadTemplate;
    /** 是否为极速领取模板 */
    public boolean isFasterMode;
    /** 模板模式的下载/打开状态追踪器 */
    public RewardDownloadController downloadController;
    /** 极速模式的跳转倒计时状态追踪器 */
    public JumpTracker jumpTracker;
    /** 弹窗视图 */
    public View popupView;
    /** 广告容器布局 */
    public ViewGroup rootContainer;
    /** 极速模式弹窗文案 */
    public TextView fasterTitleView;
    public TextView fasterDescView;
    /** 弹窗控制 */
    public int popupTriggerTime;
    /**
     * Upper bound on popupShowCount for repeat popups; scheduleNextPopup() and the runnable it
     * posts both stop once it is reached, while the first popup in onRewardVideoSecond() only
     * needs a count of 0.
     */
    public int maxPopupCount;
    /**
     * Range text in seconds, such as "1-3" or a single number; it is parsed again on every
     * scheduleNextPopup() call.
     */
    public String randomPopupTime;
    /**
     * Incremented by showPopup() each time the popup becomes visible.
     */
    public int popupShowCount;
    /**
     * Set once a reward is paid; it blocks popups and relaxes setCountdown.
     */
    public boolean isFinished;
    /**
     * Last delayed popup task posted to mainHandler, kept so onDestroy() can remove it.
     */
    public Runnable popupRunnable;

    /**
     * Copied from the model in parseConfig(). When false, the continue, skip and delegate close
     * buttons are hidden, setCountdown drops non-positive values and showPopup() uses a plain dark
     * background.
     */
    public boolean allowDismiss;
    /**
     * Seconds the faster-mode popup promises; parseConfig() sets it only in faster mode, so it
     * stays 0 in the download template.
     */
    public int rewardSeconds;
    /** 奖励卡片视图，用于合成弹窗背景 */
    public View rewardCardView;

    /**
     * Native model taken from the host in start(); popup texts, report events and success URLs all
     * read it.
     */
    public AxNativeModel rewardModel;
    /**
     * Slot extras, sent as JSON and URL-encoded in the extrainfo parameter on success URLs; null
     * when the host has no ad slot.
     */
    public Map<String, Object> extraInfo;

    /**
     * Only stores the host, weakly; nothing is read from it until start().
     */
    public RewardDecoratorForDL(RewardAdController reward, AdHostContext host) {
        super(reward);
        this.hostRef = new WeakReference<>(host);
    }

    /**
     * Runs when the host goes to the background, after the delegate has been told. In the download
     * template it starts the open-stay clock. In faster mode, and only after a popup click, it
     * stamps the jump time, then creates the reward reporting task on the first jump or resumes
     * the paused task on later jumps until the reward is given.
     */
    @Override
    public void onHostStopped() {
        this.delegate.onHostStopped();
        if (this.isDownloadTemplate) {
            RewardDownloadController controller = this.downloadController;
            // Starts the open-stay clock that onHostResumed() later subtracts from openStayRemain.
            if (controller != null && controller.openStayActive) {
                controller.openStayStartTime = System.currentTimeMillis();
                controller.openStayTiming = true;
                AdLogger.info("AdDownload", "openStay timing started, remain=" + controller.openStayRemain + "s");
            }
        }
        if (this.isFasterMode) {
            JumpTracker tracker = this.jumpTracker;
            if (tracker != null) {
                AdLogger.debug("onActivityStop start clickJump = " + tracker.clickJump);
                // Jump timing starts only after onPopupClick set clickJump; onHostResumed() clears the flag
                // again.
                if (tracker.clickJump) {
                    tracker.clickJumpTime = System.currentTimeMillis();
                    // firstJump is cleared even when there is no model or no tracking list, so a
                    // tracker creates its report task at most once.
                    if (tracker.firstJump) {
                        // 首次跳转：创建并启动奖励上报任务
                        AxNativeModel model = tracker.model;
                        if (model != null) {
                            RewardBean rewardInfo = model.rewardInfo;
                            if (rewardInfo != null && rewardInfo.rewardTracking != null) {
                                // A 32-character hex id from a random UUID with its hyphens
                                // removed; it keys the task in all of the scheduler maps and is
                                // kept on the tracker for the later resume, pause and cancel.
                                String taskId = tracker.taskId = UUID.randomUUID().toString().replaceAll("-", "");
                                RewardBean trackingInfo = tracker.model.rewardInfo;
                                RewardUrlSchedule task = new RewardUrlSchedule(taskId, trackingInfo.rewardReportType,
                                        trackingInfo.rewardTracking, trackingInfo.rewardGap, trackingInfo.rewardN);
                                JumpTracker.Listener listener = tracker.listener;
                                try {
                                    // A task with no URLs is never registered. Otherwise the first
                                    // URL is sent at once through the listener, the index moves
                                    // past it and the rest are scheduled after computeDelay(task).
                                    if (!task.urls.isEmpty()) {
                                        RewardTrackingScheduler.pendingTasks.put(task.id, task);
                                        RewardTrackingScheduler.listeners.put(task.id, listener);
                                        listener.onUrl(task.urls.get(task.index));
                                        task.index++;
                                        RewardTrackingScheduler.schedule(task, RewardTrackingScheduler.computeDelay(task));
                                    }
                                } catch (Exception e) {
                                    AdLogger.logException(e);
                                    DeviceInfoReader.readDeviceInfo();
                                }
                            }
                        }
                        tracker.firstJump = false;
                    } else if (!tracker.rewardGiven) {
                        // 再次跳转：恢复已暂停的上报任务
                        String taskId = tracker.taskId;
                        try {
                            RewardUrlSchedule task = RewardTrackingScheduler.pendingTasks.get(taskId);
                            // Only a paused task with URLs left is rescheduled. The remaining
                            // delay saved at pause time wins if it is positive, otherwise the full
                            // gap from computeDelay() is used.
                            if (task != null && task.paused && task.index < task.urls.size()) {
                                task.paused = false;
                                long delay = RewardTrackingScheduler.computeDelay(task);
                                Long pendingDelay = RewardTrackingScheduler.nextRunTimes.get(taskId);
                                RewardTrackingScheduler.schedule(task,
                                        pendingDelay != null && pendingDelay > 0L ? pendingDelay : delay);
                            }
                        } catch (Exception e) {
                            AdLogger.logException(e);
                            DeviceInfoReader.readDeviceInfo();
                        }
                    }
                    AdLogger.debug("onActivityStop end isStart = " + tracker.firstJump + ", clickJumpTime = " + tracker.clickJumpTime);
                }
            }
        }
    }

    @Override
    public void render() {
        // Plain pass-through; rendering adds nothing of its own.
        this.delegate.render();
    }

    @Override
    public void complete() {
        // After the delegate completes, the download template routes the complete button to
        // onGuideClick(); fireRewardSuccessUrls() posts this call once the reward is paid.
        this.delegate.complete();
        if (this.isDownloadTemplate && this.downloadController != null) {
            this.bindCompleteButton();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Keeps the delegate hidden while the popup is showing: setVisible(true) with the popup
        // VISIBLE still passes false. fireRewardSuccessUrls() hides the popup first so the ad can
        // show again, and the popup's close icon calls this with false.
        boolean isGuideShown = this.popupView != null && this.popupView.getVisibility() == View.VISIBLE;
        this.delegate.setVisible(visible && !isGuideShown);
    }

    @Override
    public void setCountdown(int seconds) {
        // Drops countdown values of 0 or less while dismissal is not allowed and no reward is
        // paid. For example, with allowDismiss false and isFinished false, setCountdown(0) returns
        // here but setCountdown(15) reaches the delegate.
        if (!this.allowDismiss && seconds <= 0 && !this.isFinished) {
            return;
        }
        this.delegate.setCountdown(seconds);
    }

    /**
     * Also serves as setup. parseConfig must run before bindHost, because the popup text uses
     * rewardSeconds and the buttons use allowDismiss. downloadController must exist before bindHost
     * binds its reward button. Any exception, including a null model, is logged and ends setup
     * early.
     */
    @Override
    public void start() {
        try {
            AdHostContext hostContext = this.hostRef.get();
            // A missing or destroyed host ends setup before the delegate is even started.
            if (hostContext == null || hostContext.isDestroyed()) {
                return;
            }
            this.delegate.start();
            
            this.rewardModel = hostContext.nativeModel;
            this.extraInfo = hostContext.adSlot != null ? hostContext.adSlot.getLocalExtraInfo() : null;

            String templateId = this.rewardModel.template_id;
            // Download template when the template id matches or the landing page type is 3. Faster
            // mode needs the activate template id and excludes the download template, so at most
            // one of the two flags is true.
            this.isDownloadTemplate = StringUtils.equals(templateId, AdTemplateEnum.REWARD_DOWNLOAD.getTemplateId()) 
                    || this.rewardModel.landingPageType == 3;
            this.isFasterMode = !this.isDownloadTemplate && StringUtils.equals(templateId, AdTemplateEnum.REWARD_ACTIVATE.getTemplateId());

            this.parseConfig();

            if (this.isDownloadTemplate) {
                this.downloadController = new RewardDownloadController(new RewardHostAdapter(this));
            }

            if (this.isFasterMode) {
                this.jumpTracker = new JumpTracker(this.extraInfo, this.rewardModel, new CountdownListener(this));
            }

            this.bindHost(hostContext);
            this.delegate.setListener(this);

            if (this.isDownloadTemplate && this.downloadController != null) {
                // Install-state tracking and the reward trigger start on the host activity only
                // after the popup and reward button are bound.
                this.downloadController.initStateTracker(hostContext.activity);
                this.downloadController.initRewardTrigger();
            }

            // Outside faster mode rewardSeconds is 0. With dismiss not allowed, setCountdown drops
            // this call.
            this.setCountdown(this.rewardSeconds);

            // Without allowDismiss the delegate is marked released and its close button is set
            // GONE; otherwise the close button is made visible.
            if (this.delegate instanceof RewardAdController) {
                RewardAdController ad = (RewardAdController) this.delegate;
                ad.isReleased = !this.allowDismiss;
                View closeButton = ad.closeButton;
                if (closeButton != null) {
                    closeButton.setVisibility(this.allowDismiss ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
            AdLogger.error("RewardDecoratorForDL", "init error", e);
        }
    }

    @Override
    public void onHostResumed() {
        this.delegate.onHostResumed();
        // showPopup() released the delegate; release() is called again after the delegate's own
        // resume whenever the popup is still visible.
        if (this.popupView != null && this.popupView.getVisibility() == View.VISIBLE) {
            this.delegate.release();
        }

        if (this.isDownloadTemplate && this.downloadController != null) {
            AdHostContext hostContext = this.hostRef.get();
            Activity activity = (hostContext != null && !hostContext.isDestroyed()) ? hostContext.activity : null;
            if (activity != null) {
                AppInstallStateTracker installTracker = this.downloadController.tracker;
                if (installTracker != null) {
                    // 回到前台时重新检查应用是否已安装
                    synchronized (installTracker) {
                        if (installTracker.state.code < AppInstallState.INSTALLED.code
                                && AppInstallStateTracker.isPackageInstalled(activity, installTracker.packageName)) {
                            installTracker.updateState(AppInstallState.INSTALLED);
                        }
                    }
                }
                // A state still at INSTALLING with the package absent is reverted to
                // INSTALL_FAILED. The package name here comes from the model's download info
                // through the host adapter, not from the tracker.
                if (this.downloadController.tracker != null && this.downloadController.tracker.state == AppInstallState.INSTALLING) {
                    String packageName = null;
                    AxNativeModel nativeModel = ((RewardHostAdapter) this.downloadController.host).source.rewardModel;
                    if (nativeModel != null && nativeModel.downloadInfo != null) {
                        packageName = nativeModel.downloadInfo.packageName;
                    }
                    if (!AppInstallStateTracker.isPackageInstalled(activity, packageName)) {
                        Object[] dataArray = new Object[]{
                                "AdDownload",
                                "[event=recheckInstallingState][result=revertToInstallFailed][packageName=" + packageName + "]"
                        };
                        AdLogger.warn(dataArray);
                        this.downloadController.tracker.markFailed(AppInstallState.INSTALL_FAILED);
                    }
                }
            }
            RewardDownloadController controller = this.downloadController;
            if (controller.openStayTiming && controller.openStayStartTime != 0L) {
                // Whole seconds away, truncated. With openStayRemain 10 and 4.8 s away, stayed is
                // 4 and remain becomes 6; 12 s away gives -2, which the branch below handles.
                int stayed = (int) ((System.currentTimeMillis() - controller.openStayStartTime) / 1000L);
                controller.openStayStartTime = 0L;
                controller.openStayRemain -= stayed;
                AdLogger.info("AdDownload", "openStay resume, stayed=" + stayed + "s, remain=" + controller.openStayRemain + "s");
                // When the stay budget is used up, timing stops, remain is clamped to 0 and the
                // install state moves to OPENED. Otherwise openStayTiming stays true, so the next
                // onHostStopped() restarts the clock.
                if (controller.openStayRemain <= 0) {
                    controller.openStayActive = false;
                    controller.openStayTiming = false;
                    controller.openStayRemain = 0;
                    AppInstallStateTracker installTracker = controller.tracker;
                    if (installTracker != null) {
                        installTracker.updateState(AppInstallState.OPENED);
                    }
                }
            }
        }

        if (this.isFasterMode) {
            JumpTracker tracker = this.jumpTracker;
            if (tracker != null) {
                // Cleared on every resume, so only a stop that follows a fresh popup click starts
                // jump timing.
                tracker.clickJump = false;
                AdLogger.debug("onActivityResume pause start  rewardGiven = " + tracker.rewardGiven + ", clickJumpTime = " + tracker.clickJumpTime);
                // Worked example: remainSeconds 15 and 6 s away give tempRemain 9, which is stored
                // and passed to onTick(9); 20 s away gives -5, so remain is set to 0 and the
                // reward path runs.
                if (!tracker.rewardGiven && tracker.clickJumpTime != 0L) {
                    int jumpStayTime = (int) ((System.currentTimeMillis() - tracker.clickJumpTime) / 1000L);
                    int tempRemain = tracker.remainSeconds - jumpStayTime;
                    AdLogger.debug("onActivityResume pause   tempRemain = " + tempRemain + ", jumpStayTime = " + jumpStayTime);
                    if (tempRemain > 0) {
                        tracker.remainSeconds = tempRemain;
                        JumpTracker.Listener listener = tracker.listener;
                        if (listener != null) {
                            listener.onTick(tempRemain);
                        }
                    } else {
                        tracker.remainSeconds = 0;
                        if (!tracker.rewardGiven) {
                            // rewardGiven is set before any URL fires, so a repeated call cannot pay
                            // the reward twice.
                            tracker.rewardGiven = true;
                            try {
                                // The reporting task is cancelled first; each rewardSuccess URL
                                // then gets the extrainfo parameter and goes to the listener,
                                // followed by onFinished().
                                RewardTrackingScheduler.cancel(tracker.taskId);
                                AxNativeModel model = tracker.model;
                                if (model != null && model.rewardInfo != null && model.rewardInfo.rewardSuccess != null) {
                                    // With no extras the parameter is sent empty, e.g. a base URL
                                    // "u?a=1" becomes "u?a=1&extrainfo=".
                                    String extraInfoJson = "";
                                    try {
                                        if (tracker.extraInfo != null) {
                                            extraInfoJson = new Gson().toJson(tracker.extraInfo);
                                            extraInfoJson = URLEncoder.encode(extraInfoJson, "utf-8");
                                        }
                                    } catch (Exception e) {
                                        AdLogger.logException(e);
                                    }
                                    for (String url : tracker.model.rewardInfo.rewardSuccess) {
                                        String allUrl = url + "&extrainfo=" + extraInfoJson;
                                        JumpTracker.Listener listener = tracker.listener;
                                        if (listener != null) {
                                            listener.onUrl(allUrl);
                                        }
                                    }
                                }
                                JumpTracker.Listener listener = tracker.listener;
                                if (listener != null) {
                                    listener.onFinished();
                                }
                            } catch (Exception e) {
                                AdLogger.logException(e);
                            }
                        }
                    }
                    // Cleared so a later resume without a new jump does not charge the same
                    // absence twice.
                    tracker.clickJumpTime = 0L;
                    // 暂停上报任务，并记录剩余延时
                    String taskId = tracker.taskId;
                    // This pause runs on every resume that had a jump timestamp, including the one
                    // that just paid the reward.
                    try {
                        RewardUrlSchedule task = RewardTrackingScheduler.pendingTasks.get(taskId);
                        if (task != null && !task.paused) {
                            task.paused = true;
                            ScheduledFuture<?> future = RewardTrackingScheduler.scheduledTasks.get(taskId);
                            if (future != null) {
                                future.cancel(false);
                            }
                            Long nextTime = RewardTrackingScheduler.nextRunTimes.get(taskId);
                            if (nextTime != null) {
                                // The stored value is read as an absolute due time and rewritten
                                // as the remaining milliseconds, floored at 0. A task due 2500 ms
                                // from now stores 2500; one already overdue stores 0. The resume
                                // branch in onHostStopped() falls back to computeDelay() when this is 0 or
                                // absent.
                                RewardTrackingScheduler.nextRunTimes.put(taskId,
                                        Math.max(0L, nextTime - System.currentTimeMillis()));
                            }
                        }
                    } catch (Exception e) {
                        AdLogger.logException(e);
                        DeviceInfoReader.readDeviceInfo();
                    }
                }
            }
        }
    }

    // --- Logic ---

    public void onRewardVideoSecond(int second) {
        // Called once per playback second; the three cases are checked in order. In the download
        // template, second 1 with the reward trigger met posts fireRewardSuccessUrls(). Once the
        // delegate's own rewardFired is set, the wrapper marks itself finished and posts
        // bindCompleteButton(). Otherwise the first popup is posted when second reaches
        // popupTriggerTime; the popupShowCount check limits this path to the first popup.
        try {
            if (this.isDownloadTemplate && this.downloadController != null && second == 1 && !this.isFinished && this.downloadController.isRewardTriggered()) {
                AdHostContext hostContext = this.hostRef.get();
                if (hostContext != null && !hostContext.isDestroyed()) {
                    hostContext.post(this::fireRewardSuccessUrls);
                }
                return;
            }
            if (this.isDownloadTemplate && this.downloadController != null && !this.isFinished && this.delegate instanceof RewardAdController && ((RewardAdController) this.delegate).rewardFired.get()) {
                this.isFinished = true;
                AdHostContext hostContext = this.hostRef.get();
                if (hostContext != null && !hostContext.isDestroyed()) {
                    hostContext.post(this::bindCompleteButton);
                }
                return;
            }
            if (second >= this.popupTriggerTime && this.popupShowCount == 0 && !this.isFinished) {
                AdHostContext hostContext = this.hostRef.get();
                if (hostContext != null && !hostContext.isDestroyed()) {
                    hostContext.post(this::showPopup);
                }
            }
        } catch (Exception e) {
            AdLogger.error("RewardDecoratorForDL", "onRewardVideoSecond error", e);
        }
    }

    /**
     * RewardDownloadController calls this once the install state meets the reward trigger; the
     * success URLs then go out on the host's thread.
     */
    public void onRewardReady() {
        // When the host is gone or destroyed nothing is posted, so no success URLs are sent from
        // this call.
        AdHostContext hostContext = this.hostRef.get();
        if (hostContext != null && !hostContext.isDestroyed()) {
            hostContext.post(this::fireRewardSuccessUrls);
        }
    }

    /**
     * Pays the reward for this wrapper: the compare-and-set lets only the first caller proceed,
     * whether it came from onRewardReady() or onRewardVideoSecond().
     */
    public void fireRewardSuccessUrls() {
        // Finishing stops all further popups and lets setCountdown accept values at or below 0. The
        // popup is hidden before the ad is shown again.
        if (this.rewardFired.compareAndSet(false, true)) {
            this.isFinished = true;
            AdHostContext hostContext = this.hostRef.get();
            if (hostContext != null && !hostContext.isDestroyed()) {
                if (this.popupView != null) this.popupView.setVisibility(View.GONE);
                hostContext.setVisible(true);
                // complete() is posted through the host rather than called directly, so it runs
                // after the visibility change has been applied.
                hostContext.post(this::complete);
            }
            // The URLs are sent even when the host is gone. Each non-empty URL gets the extrainfo
            // parameter and its own TrackingTask on the shared HTTP pool; an exception stops the
            // URLs not yet queued.
            if (this.rewardModel != null && this.rewardModel.rewardInfo != null && this.rewardModel.rewardInfo.rewardSuccess != null) {
                try {
                    String extraInfoJson = "";
                    if (this.extraInfo != null) {
                        extraInfoJson = URLEncoder.encode(new Gson().toJson(this.extraInfo), "utf-8");
                    }
                    for (String url : this.rewardModel.rewardInfo.rewardSuccess) {
                        if (StringUtils.isEmpty(url)) continue;
                        String allUrl = url + "&extrainfo=" + extraInfoJson;
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(allUrl);
                        ThreadBridge.getHttpPool().execute(new TrackingTask(urls, null));
                    }
                } catch (Exception e) {
                    AdLogger.error("RewardDecoratorForDL", "fireRewardSuccessUrls error", e);
                }
            }
        }
    }

    public void onPopupClick() {
        // The click is reported before handleClick is asked, so it is counted even when handleClick
        // refuses.
        RewardVideoReport.reportEvent(this.rewardModel, "ad_popup_click");

        // jump is true in either template, so handleClick(jump) asks for a jump in both; a refusal
        // skips both the download start and the faster-mode jump mark.
        boolean useDownloadController = this.isDownloadTemplate && this.downloadController != null;
        boolean jump = useDownloadController || this.isFasterMode;

        if (!this.delegate.handleClick(jump)) {
            return;
        }

        if (useDownloadController) {
            this.downloadController.onGuideDownloadClick();
        } else if (this.isFasterMode) {
            JumpTracker tracker = this.jumpTracker;
            if (tracker != null && !tracker.rewardGiven) {
                // Marks the jump so that the next onHostStopped() starts timing; ignored once the reward is
                // given.
                tracker.clickJump = true;
            }
        }
    }

    /**
     * Click handler for the complete button bound in bindCompleteButton(); it always asks for a
     * jump and, if accepted, starts the download flow. It needs downloadController, which the
     * download-template callers of bindCompleteButton() check first.
     */
    private void onGuideClick(View view) {
        if (this.delegate.handleClick(true)) {
            this.downloadController.onGuideDownloadClick();
        }
    }

    private void onDismissClick(View view) {
        // Continue button of the guide popup: hides it, calls the delegate's pause() then
        // refresh(), reports the dismissal and queues the next popup.
        if (this.popupView != null) this.popupView.setVisibility(View.GONE);
        
        this.delegate.pause();
        this.delegate.refresh();
        RewardVideoReport.reportEvent(this.rewardModel, "ad_popup_dismiss");
        this.scheduleNextPopup();
    }

    private void onFasterSkipClick(View view) {
        // Skip button of the faster popup; it takes the same steps as onDismissClick() and reports
        // the same event name.
        if (this.popupView != null) this.popupView.setVisibility(View.GONE);
        
        this.delegate.pause();
        this.delegate.refresh();
        RewardVideoReport.reportEvent(this.rewardModel, "ad_popup_dismiss");
        this.scheduleNextPopup();
    }

    // --- UI ---

    public void bindHost(AdHostContext hostContext) {
        // Without an activity or a root view the popup is never built, and showPopup() then
        // returns at once because popupView is null.
        Activity activity = hostContext.activity;
        if (activity == null) return;

        this.rootContainer = (ViewGroup) hostContext.rootView;
        if (this.rootContainer == null) return;

        // Looked up once here and may be null; showPopup() draws it into the popup background.
        this.rewardCardView = this.rootContainer.findViewById(
                ResUtils.getId(activity, "lm_reward_card"));

        // Faster mode inflates the faster layout; every other case gets the download guide layout.
        // Either one is added hidden to the delegate's container with its text scale reset.
        if (this.isFasterMode) {
            ViewGroup container = this.delegate.getContainer();
            View fasterView = ResUtils.inflate(activity, "lm_layout_reward_faster", container, false);
            fasterView.setVisibility(View.GONE);
            container.addView(fasterView);
            this.popupView = fasterView;
            FontScaleUtils.resetTextScale(fasterView);
            this.bindFasterViews(activity);
        } else {
            ViewGroup container = this.delegate.getContainer();
            View guideView = ResUtils.inflate(activity, "lm_layout_reward_dl_guide", container, false);
            guideView.setVisibility(View.GONE);
            container.addView(guideView);
            this.popupView = guideView;
            FontScaleUtils.resetTextScale(guideView);
            this.bindGuideViews(activity);
            // Only the download template creates a controller, so the reward button is bound only
            // there.
            if (this.downloadController != null) {
                this.downloadController.bindRewardButton(activity, this.rootContainer);
            }
        }

        if (this.popupView != null) {
            boolean showCloseButton = true;
            // The close icon defaults to shown when the model has no rewardInfo.
            if (this.rewardModel != null && this.rewardModel.rewardInfo != null) {
                showCloseButton = this.rewardModel.rewardInfo.showCloseButton;
            }
            if (showCloseButton) {
                this.addCloseButton(activity);
            }
            // 拦截弹窗点击，避免穿透到下层视图
            this.popupView.setOnClickListener(v -> {});
        }
    }

    /**
     * Adds a 20 dp close icon at the top end of the popup, 40 dp from the top and 8 dp from the
     * end, only when the popup root is a RelativeLayout. Clicking it calls this wrapper's
     * setVisible(false), which passes false to the delegate and leaves the popup's own visibility
     * unchanged.
     */
    public void addCloseButton(Activity activity) {
        if (!(this.popupView instanceof RelativeLayout)) return;
        int closeSize = Dips.dipsToIntPixels(20.0F);
        int margin = Dips.dipsToIntPixels(8.0F);
        int topMargin = Dips.dipsToIntPixels(40.0F);
        ImageView closeView = new ImageView(activity);
        closeView.setImageResource(ResUtils.getDrawableId(activity, "lm_icon_close"));
        closeView.setBackgroundResource(ResUtils.getDrawableId(activity, "lm_icon_close"));
        closeView.setContentDescription("关闭");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.setMargins(0, topMargin, margin, 0);
        layoutParams.setMarginEnd(margin);
        closeView.setOnClickListener(v -> setVisible(false));
        ((RelativeLayout) this.popupView).addView(closeView, layoutParams);
        closeView.bringToFront();
    }

    /**
     * Fills the guide popup from rewardModel, which must be non-null here, and skips any view it
     * cannot find. The main button is attached to the delegate and calls onPopupClick(); the
     * continue button is shown only when allowDismiss and calls onDismissClick().
     */
    public void bindGuideViews(Activity activity) {
        if (this.popupView == null) return;
        AxImageView iconView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_dl_guide_app_icon"));
        TextView nameView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_dl_guide_app_name"));
        TextView descView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_dl_guide_desc"));
        TextView btnView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_dl_guide_btn"));
        TextView continueBtn = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_dl_guide_continue"));

        if (iconView != null && !StringUtils.isEmpty(this.rewardModel.icon)) {
            iconView.displayImage(this.rewardModel.icon);
        }
        if (nameView != null && this.rewardModel.downloadInfo != null && !StringUtils.isEmpty(this.rewardModel.downloadInfo.appName)) {
            nameView.setText(this.rewardModel.downloadInfo.appName);
        }
        if (descView != null && !StringUtils.isEmpty(this.rewardModel.adDesc)) {
            descView.setText(this.rewardModel.adDesc);
        }
        if (btnView != null) {
            btnView.setText("立即前往");
        }

        if (continueBtn != null) {
            continueBtn.setVisibility(this.allowDismiss ? View.VISIBLE : View.GONE);
            continueBtn.setOnClickListener(this::onDismissClick);
        }
        if (btnView != null) {
            this.delegate.attachView(btnView);
            btnView.setOnClickListener(v -> this.onPopupClick());
        }

        TextView bottomHint = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_dl_guide_bottom_click"));
        // The hint mentions shaking or twisting when the model's interaction type matches;
        // otherwise it mentions only tapping.
        if (bottomHint != null) {
            String hintText = "点击跳转到详情页或第三方应用";
            if (this.rewardModel != null) {
                 if (this.rewardModel.interaction_type == AdInteractionEnum.SHAKE.getInteractionId()) {
                     hintText = "摇一摇或点击跳转到详情页或第三方应用";
                 } else if (this.rewardModel.interaction_type == AdInteractionEnum.TWIST.getInteractionId()) {
                     hintText = "扭一扭或点击跳转到详情页或第三方应用";
                 }
            }
            bottomHint.setText(hintText);
        }
    }

    /**
     * Fills the faster popup: the title and description embed rewardSeconds, so 15 gives the title
     * "15秒更快拿奖". The ad icon, title and description come from rewardModel, the main button calls
     * onPopupClick(), and the skip button, shown only when allowDismiss, calls
     * onFasterSkipClick().
     */
    public void bindFasterViews(Activity activity) {
        if (this.popupView == null) return;

        this.fasterTitleView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_faster_title"));
        this.fasterDescView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_faster_desc"));
        AxImageView iconView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_faster_ad_icon"));
        TextView titleView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_faster_ad_tile"));
        TextView descView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_faster_ad_desc"));
        TextView btnView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_faster_ad_button"));
        TextView skipView = this.popupView.findViewById(ResUtils.getId(activity, "lm_reward_faster_skip_speed"));

        if (this.fasterTitleView != null) {
            this.fasterTitleView.setText(this.rewardSeconds + "秒更快拿奖");
        }
        if (this.fasterDescView != null) {
            this.fasterDescView.setText("直接点击并浏览广告详情" + this.rewardSeconds + "秒\n即可获得奖励~");
        }
        if (iconView != null && !StringUtils.isEmpty(this.rewardModel.icon)) {
            iconView.displayImage(this.rewardModel.icon);
        }
        if (titleView != null && !StringUtils.isEmpty(this.rewardModel.adTitle)) {
            titleView.setText(this.rewardModel.adTitle);
        }
        if (descView != null && !StringUtils.isEmpty(this.rewardModel.adDesc)) {
            descView.setText(this.rewardModel.adDesc);
        }
        if (btnView != null) {
            this.delegate.attachView(btnView);
            btnView.setOnClickListener(v -> this.onPopupClick());
        }
        if (skipView != null) {
            skipView.setVisibility(this.allowDismiss ? View.VISIBLE : View.GONE);
            skipView.setOnClickListener(this::onFasterSkipClick);
        }
    }

    /**
     * Attaches the complete button layout to the delegate and routes its click to onGuideClick();
     * it does nothing once the host is gone or before bindHost() has set rootContainer.
     */
    public void bindCompleteButton() {
        AdHostContext hostContext = this.hostRef.get();
        if (hostContext == null || hostContext.isDestroyed()) return;
        Activity activity = hostContext.activity;
        if (activity == null || this.rootContainer == null) return;
        View completeBtn = this.rootContainer.findViewById(ResUtils.getId(activity, "lm_reward_complete_button_layout"));
        if (completeBtn != null) {
            this.delegate.attachView(completeBtn);
            completeBtn.setOnClickListener(this::onGuideClick);
        }
    }

    // --- Timer ---

    public void scheduleNextPopup() {
        // Nothing is queued once the maximum count is reached or the reward is paid; the posted
        // runnable checks both again when it runs.
        if (this.popupShowCount >= this.maxPopupCount || this.isFinished) return;
        int[] range;
        try {
            // "1-3" gives [1,3] and "5" gives [5,5]; a null or malformed string falls back to
            // [1,3].
            String[] parts = this.randomPopupTime.split("-");
            int parsedMin = Integer.parseInt(parts[0].trim());
            range = new int[]{parsedMin, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : parsedMin};
        } catch (Exception e) {
            range = new int[]{1, 3};
        }
        int min = range[0];
        int max = range[1];
        // The nextInt bound is max-min+1, at least 1. [1,3] gives a delay of 1, 2 or 3 seconds,
        // [5,5] gives 5, and a reversed range such as "4-2" gives bound 1 and a delay of 4.
        int delay = this.random.nextInt(Math.max(1, max - min + 1)) + min;
        this.popupRunnable = () -> {
            if (!this.isFinished && this.popupShowCount < this.maxPopupCount) this.showPopup();
        };
        this.mainHandler.postDelayed(this.popupRunnable, delay * 1000L);
    }

    /**
     * Shows the popup over a released delegate and counts it. Without allowDismiss, or when the
     * delegate has no usable cover bitmap, the background is translucent black; otherwise the
     * cover, with the reward card drawn onto it when the card can be captured, is blurred and used
     * as the background.
     */
    public void showPopup() {
        if (this.popupView == null || this.isFinished) return;

        if (!this.allowDismiss) {
            this.popupView.setBackgroundColor(0xCC000000);
        } else {
            Bitmap coverBitmap = null;
            if (this.delegate instanceof RewardAdController) {
                coverBitmap = ((RewardAdController) this.delegate).coverBitmap;
            }

            if (coverBitmap == null || coverBitmap.isRecycled()) {
                this.popupView.setBackgroundColor(0xCC000000);
            } else {
                Bitmap realBitmap = null;
                Bitmap translucentCard = this.rewardCardView == null ? null : ImageUtil.viewToBitmap(this.rewardCardView);
                if (translucentCard == null) {
                    realBitmap = coverBitmap;
                } else {
                    try {
                        // 以 720 宽为基准，将封面与奖励卡片合成为弹窗背景
                        float screenHeight = rootContainer.getContext().getResources().getDisplayMetrics().heightPixels;
                        float density = rootContainer.getContext().getResources().getDisplayMetrics().density;
                        float screenWidth = rootContainer.getContext().getResources().getDisplayMetrics().widthPixels;

                        // The merged bitmap is 720 px wide with the screen's aspect ratio, and dp
                        // values are scaled into that width. With density 3 on a 1080x2340 screen:
                        // sideMargin = 24.5*720/1080 ≈ 16.3, coverH = 1560, fgW = 687. A 1000x500
                        // card gives fgH = 343 and fgY ≈ 1560-343-40.3 = 1176.7, so the card sits
                        // about 20 dp above the bottom.
                        float cardWidth = 720;
                        float sideMargin = (8.0f * density + 0.5f) * cardWidth / screenWidth;

                        int coverH = (int) (screenHeight / screenWidth * cardWidth);
                        Bitmap scaledBg = Bitmap.createScaledBitmap(coverBitmap, 720, coverH, true);

                        int fgW = (int) (cardWidth - 2.0f * sideMargin);
                        int fgH = (int) (fgW * ((float) translucentCard.getHeight() / translucentCard.getWidth()));
                        Bitmap scaledFg = Bitmap.createScaledBitmap(translucentCard, fgW, fgH, true);

                        Bitmap mergedBitmap = Bitmap.createBitmap(720, coverH, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mergedBitmap);

                        canvas.drawBitmap(scaledBg, 0f, 0f, null);

                        float fgX = sideMargin;
                        float fgY = coverH - fgH - (density * 20.0f + 0.5f) * cardWidth / screenWidth;
                        canvas.drawBitmap(scaledFg, fgX, fgY, null);

                        realBitmap = mergedBitmap;
                    } catch (Exception e) {
                        System.err.println(Log.getStackTraceString(e));
                        realBitmap = coverBitmap;
                    }
                }
                // If the card could not be captured or merged, the cover alone is blurred with radius 10.
                // The result replaces the popup's existing background.
                Drawable background = ImageUtil.bitmapToDrawable(this.popupView.getContext(), ImageUtil.doStackBlur(realBitmap, 10));
                this.popupView.setBackground(background);
            }
        }

        // The delegate is released before the popup becomes visible; while the popup is visible,
        // setVisible() passes false to the delegate and onHostResumed() releases it again.
        this.delegate.release();
        this.popupView.setVisibility(View.VISIBLE);
        // Counted here rather than when scheduling, so a queued popup that never shows does not
        // use up the budget.
        this.popupShowCount++;
        RewardVideoReport.reportEvent(this.rewardModel, "ad_popup_show");
    }

    /**
     * Tears down in order: the pending popup, the download state, the jump tracker, the listener
     * link, the view and model references, and last the delegate, which is destroyed and set to
     * null. It must be the last call made on this wrapper.
     */
    @Override
    public void onDestroy() {
        // 1. 清理弹窗定时任务
        if (this.popupRunnable != null) {
            this.mainHandler.removeCallbacks(this.popupRunnable);
            this.popupRunnable = null;
        }

        // 2. 清理下载相关资源
        RewardDownloadController controller = this.downloadController;
        if (controller != null) {
            controller.destroyed = true;
            AxNativeModel nativeModel = ((RewardHostAdapter) controller.host).source.rewardModel;
            if (nativeModel != null && nativeModel.downloadInfo != null) {
                // Cancels the download for the model's URL through the shared DownloadController
                // instance.
                DownloadController.getInstance().cancelDownload(nativeModel.downloadInfo.url);
            }
            AppInstallStateTracker installTracker = controller.tracker;
            if (installTracker != null) {
                // The tracker's listener is detached before the controller drops the tracker.
                installTracker.listener = null;
                controller.tracker = null;
            }
            controller.openStayActive = false;
            controller.openStayTiming = false;
            controller.openStayStartTime = 0L;
            controller.openStayRemain = 0;
            controller.installCallback = null;
            this.downloadController = null;
        }

        // 3. 清理极速模式跳转追踪
        JumpTracker tracker = this.jumpTracker;
        if (tracker != null) {
            tracker.extraInfo = null;
            tracker.model = null;
            tracker.listener = null;
            this.jumpTracker = null;
        }
        
        // Unregisters this wrapper from the delegate before the delegate is destroyed.
        this.delegate.setListener(null);

        // 4. 释放 View 引用
        this.popupView = null;
        this.rootContainer = null;
        this.fasterTitleView = null;
        this.fasterDescView = null;
        this.rewardModel = null;
        this.extraInfo = null;
        if (this.hostRef != null) {
            this.hostRef.clear();
        }
        this.hostRef = null;

        if (this.delegate != null) {
            this.delegate.onDestroy();
        }
        this.delegate = null;
    }

    /**
     * Reads the dismiss flag, reward time and popup settings from rewardModel. Without rewardInfo
     * the defaults are a first popup at second 5, up to 3 shows and 1 to 3 s between them. With
     * rewardInfo its values are copied as they are, so maxPopupCount 0 still allows the first
     * popup but no repeats.
     */
    public void parseConfig() {
        AxNativeModel nativeModel = this.rewardModel;
        // rewardModel must be set; start() assigns it before calling this.
        this.allowDismiss = nativeModel.allowDismiss;
        if (this.isFasterMode) {
            this.rewardSeconds = nativeModel.rewardInfo != null ? nativeModel.rewardInfo.rewardN : 0;
            // 0 covers both a missing rewardInfo and an explicit rewardN of 0.
            if (this.rewardSeconds == 0) this.rewardSeconds = 15;
        }
        if (nativeModel.rewardInfo != null) {
            this.popupTriggerTime = nativeModel.rewardInfo.popupTriggerTime;
            this.maxPopupCount = nativeModel.rewardInfo.maxPopupCount;
            this.randomPopupTime = nativeModel.rewardInfo.randomPopupTime;
        } else {
            this.popupTriggerTime = 5;
            this.maxPopupCount = 3;
            this.randomPopupTime = "1-3";
        }

    }
}
