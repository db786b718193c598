package com.velmera.adx.core.download;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.DownloadListener;
import com.velmera.adx.hotfix.AppInstallStateTracker;
import com.velmera.adx.hotfix.RewardDownloadListener;
import com.velmera.adx.model.AppInstallState;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.util.StringUtils;

/**
 * 安装结果回调：记录日志、清理待处理标记并转发给下载监听
 */
public final class DownloadInstallListener implements InstallManager.InstallCallback {

    // ---- 业务字段 ----
    public final String traceId;
    public final DownloadListener callback;
    public final DownloadController controller;
    public final String downloadKey;

    /**
     * traceId is the install key used in logs. downloadKey is the pendingTasks key. callback may
     * be null, and then no listener is notified.
     */
    public DownloadInstallListener(DownloadController controller, String traceId, DownloadListener callback, String downloadKey) {
        this.controller = controller;
        this.traceId = traceId;
        this.callback = callback;
        this.downloadKey = downloadKey;
    }

    /**
     * Runs on the main thread and re-checks destroyed there. The tracker may be null.
     */
    public static void notifyInstalling(DownloadListener callback, DownloadBean download) {
        RewardDownloadListener listener = (RewardDownloadListener) callback;
        if (!listener.owner.destroyed) {
            AppInstallStateTracker tracker = listener.owner.tracker;
            if (tracker != null) {
                tracker.transitionTo(AppInstallState.INSTALLING);
            }
        }
    }

    @Override
    public void onInstallStarted(DownloadBean download) {
        AdLogger.log("AdDownload",
            "[traceId=" + traceId + "]" +
            "[event=installStart]" +
            "[pkg=" + (StringUtils.isEmpty(download.packageName) ? "unknown" : download.packageName) + "]" +
            "[thread=" + Thread.currentThread().getName() + "]");

        DownloadListener current = callback;
        if (current != null) {
            controller.runOnMain(() -> notifyInstalling(current, download));
        }
    }

    /**
     * Success and failure both remove downloadKey from pendingTasks; onInstallStarted does not.
     */
    @Override
    public void onInstallSucceeded(DownloadBean download, String packageName) {
        AdLogger.log("AdDownload",
                "[traceId=" + traceId + "]" +
                        "[event=installSuccess]" +
                        "[pkg=" + packageName + "]" +
                        "[thread=" + Thread.currentThread().getName() + "]");
        // 清理 pending 标记
        controller.pendingTasks.remove(downloadKey);
        DownloadListener current = callback;
        if (current != null) {
            controller.runOnMain(() -> current.onInstallComplete(packageName));
        }
    }


    @Override
    public void onInstallFailed(DownloadBean download, String reason) {
        // Logged at error level with the reason, and "unknown" when no package name is known.
        AdLogger.logError("AdDownload",
                "[traceId=" + traceId + "]" +
                        "[event=installFailed]" +
                        "[pkg=" + (StringUtils.isEmpty(download.packageName) ? "unknown" : download.packageName) + "]" +
                        "[error=" + reason + "]" +
                        "[thread=" + Thread.currentThread().getName() + "]");
        // 清理 pending 标记
        controller.pendingTasks.remove(downloadKey);
        DownloadListener current = callback;
        if (current != null) {
            // Install failure reaches the listener as onDownloadResult with code 3 and the reason
            // text.
            controller.runOnMain(() -> current.onDownloadResult(3, reason));
        }
    }

}
