package com.velmera.adx.core.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velmera.adx.hotfix.DownloadJob;

/**
 * 下载完成广播接收器
 */
class SystemDownloadStrategyReceiver extends BroadcastReceiver {

    public final SystemDownloadStrategy strategy;
    public final long downloadId;
    public final DownloadJob task;
    public final String filePath;
    public final DownloadStrategy.Callback callback;

    SystemDownloadStrategyReceiver(SystemDownloadStrategy strategy, long downloadId, DownloadJob task, String filePath, DownloadStrategy.Callback callback) {
        this.strategy = strategy;
        this.downloadId = downloadId;
        this.task = task;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 过滤非当前下载任务的广播
        long receivedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // DownloadManager sends completion for every download, so other ids are ignored. A missing
        // extra reads as -1.
        if (receivedDownloadId != downloadId) return;

        // 清除接收器引用并注销，避免内存泄漏
        DownloadJob currentTask = task;
        BroadcastReceiver rec = currentTask.completionReceiver;
        Context receiverCtx = currentTask.appContext;
        currentTask.completionReceiver = null;
        currentTask.appContext = null;
        if (rec != null && receiverCtx != null) {
            try { receiverCtx.unregisterReceiver(rec); } catch (Exception ignored) {}
        }

        // A cancelled task is still unregistered, but its status is not queried, so no callback
        // fires.
        if (!currentTask.cancelled) {
            // 查询下载状态
            strategy.queryDownloadStatus(downloadId, context, callback, currentTask, filePath);
        }
    }
}
