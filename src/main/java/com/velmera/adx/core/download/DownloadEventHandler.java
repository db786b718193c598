package com.velmera.adx.core.download;

import android.content.Context;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.ApkPackageUtils;
import com.velmera.adx.hotfix.AppHelper;
import com.velmera.adx.hotfix.DownloadJob;
import com.velmera.adx.hotfix.DownloadNotifier;
import com.velmera.adx.hotfix.ErrorFormatter;
import com.velmera.adx.hotfix.RewardHostAdapter;
import com.velmera.adx.hotfix.RewardDownloadListener;
import com.velmera.adx.hotfix.RewardVideoReport;
import com.velmera.adx.model.AppInstallState;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.util.StringUtils;

/**
 * 下载事件处理器，处理 DownloadStrategy 的回调并转发给 DownloadController 与下载监听
 */
public final class DownloadEventHandler implements DownloadStrategy.Callback {

    /**
     * The DownloadController that owns notifications, pings, failure
     * handling and main-thread posting.
     */
    public final DownloadController controller;

    public final Context appContext;
    public DownloadEventHandler(DownloadController controller, Context appContext) {
        this.controller = controller;
        this.appContext = appContext;
    }

    @Override
    public void onDownloadStart(DownloadJob task) {
        // 任务已中止时不再处理
        if (task.cancelled) return;

        // downloadMode 1 is the internal download. Only that mode gets a notification here.
        task.logInfo(task.download.downloadMode == 1 ? "internalDownloadStart" : "systemDownloadStart", null);
        // 仅内部下载创建通知
        if (task.download.downloadMode == 1) {
            controller.createNotification(appContext, task);
        }

        // 转发状态变更
        if (task.listener != null) {
            // Listener-side state changes run on the main thread. notifyDownloading expects
            // task.listener to be a RewardDownloadListener.
            controller.runOnMain(() -> notifyDownloading(task));
        }
    }

    @Override
    public void onDownloadProgress(DownloadJob task, int percent, long downloadedBytes, long totalBytes) {
        // Checked on every callback so progress after an abort neither updates the notification
        // nor reaches the listener.
        if (task.cancelled) return; // 任务已中止时不再处理
        // 更新通知
        if (task.notifier != null) {
            try {
                String downloadedSize = AppHelper.formatFileSize(downloadedBytes);
                // Falls back to "下载中" when appName is empty.
                String title = (!StringUtils.isEmpty(task.download.appName) ? task.download.appName : "下载中")
                        + "(" + AppHelper.formatFileSize(totalBytes) + ")";
                String content = "完成大小：" + downloadedSize + "，下载进度：" + percent + "%";
                DownloadNotifier notifier = task.notifier;
                notifier.title = title;
                notifier.showProgressNotification(percent, content);
            } catch (Exception e) {
                // Notification errors are only logged, so progress is still forwarded.
                AdLogger.logError("AdDownload", ErrorFormatter.appendMessage(e, new StringBuilder("updateNotification error: ")));
            }
        }

        // 转发进度回调
        if (task.listener != null) {
            controller.runOnMain(() -> reportProgress(task, percent, downloadedBytes, totalBytes));
        }
    }

    @Override
    public void onDownloadComplete(DownloadJob task, String filePath) {
        // 任务已中止时不弹通知 / 安装
        if (task.cancelled) return;

        // filePath is stored first so the failure path, the listener and the installer all see it.
        task.download.filePath = filePath;

        // 上报下载完成链接
        controller.pingUrls(task.download.finishDownloadUrlList);
        // 完成通知
        DownloadNotifier notifier = task.notifier;
        if (notifier != null) {
            try {
                notifier.showCompleteNotification();
            } catch (Exception e) {
                AdLogger.logError("AdDownload", ErrorFormatter.appendMessage(e, new StringBuilder("completeNotification error: ")));
            }
        }

        // APK 校验，未通过时按下载失败处理
        if (!ApkPackageUtils.validateApk(appContext, filePath)) {
            task.logError("downloadComplete_validateFailed", "path=" + filePath);
            controller.onDownloadFailed(task, appContext, new Exception("APK validation failed after download"));
            return;
        }

        // 校验通过后回填 packageName
        controller.backfillPackageName(appContext, task.download, filePath);

        task.logInfo("downloadComplete", "path=" + filePath);
        if (task.listener != null) {
            controller.runOnMain(() -> task.listener.onDownloadComplete(task.download));
        }
        // 上报开始安装链接
        controller.pingUrls(task.download.startInstallUrl);
        InstallManager installManager = InstallManager.getInstance(appContext);
        DownloadBean download = task.download;
        String traceId = download.getInstallKey();
        DownloadInstallListener installCb = new DownloadInstallListener(controller, traceId, task.listener, task.taskKey);
        // Any Throwable from startInstall is reported as -5307 and turned into onInstallFailed.
        // That clears the pending entry and sends the listener result 3. The inner try keeps a
        // second failure from escaping.
        try {
            installManager.startInstall(download, installCb);
        } catch (Throwable t) {
            AdLogger.logError(t);
            InstallManager.reportInstallError(-5307, "install unexpected error", t, null, null);
            // 发起安装异常时按安装失败回调
            try {
                installCb.onInstallFailed(download, "install unexpected error");
            } catch (Throwable t2) {
                AdLogger.logError(t2);
            }
        }
    }


    @Override
    public void onDownloadFailed(DownloadJob task, Exception e) {
        // 任务已中止时不上报失败
        if (task.cancelled) return;
        controller.onDownloadFailed(task, appContext, e);
    }

    /**
     * 将状态切换为下载中
     *
     * @param task 任务对象，包含任务信息
     */
    public static void notifyDownloading(DownloadJob task) {
        // destroyed is re-checked here because it can change between posting and running on the main
        // thread.
        RewardDownloadListener listener = (RewardDownloadListener) task.listener;
        if (listener.owner.destroyed) {
            return; // 已中止，不再修改状态
        }
        if (listener.owner.tracker != null) {
            listener.owner.tracker.transitionTo(AppInstallState.DOWNLOADING);
        }
    }

    /**
     * 按进度上报下载事件
     *
     * @param task 任务对象，包含任务信息
     * @param progress 当前下载进度百分比
     * @param loaded 已下载的字节数
     * @param total 总字节数
     */
    public static void reportProgress(DownloadJob task, int progress, long loaded, long total) {
        RewardDownloadListener listener = (RewardDownloadListener) task.listener;
        if (listener.owner.destroyed) {
            return; // 已中止，不再上报
        }
        // owner.host must be a RewardHostAdapter, or this cast throws.
        AxNativeModel model = ((RewardHostAdapter) listener.owner.host).source.rewardModel;
        // 每 10% 上报一次
        if (progress % 10 == 0) {
            RewardVideoReport.reportEvent(model, "ad_download_progress_" + progress);
        }
    }
}
