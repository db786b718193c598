/*
 * Contract for the two download engines. The controller picks one by downloadMode, calls
 * enqueueDownload with a per-job DownloadEventHandler, and calls cancelTask on cancel. Callback
 * lists the four reported events: start, progress, completion with a path, and failure.
 */
package com.velmera.adx.core.download;

import android.content.Context;

import com.velmera.adx.hotfix.DownloadJob;

/**
 * 下载引擎策略接口。
 * <p>
 * 仅管理下载引擎的行为契约——入队和取消。
 * 事件上报由 {@link DownloadEventHandler} 统一处理。
 * BroadcastReceiver 注册/注销仅在系统引擎内部使用。
 */
public interface DownloadStrategy {

    void enqueueDownload(Context appCtx, DownloadJob task, String targetPath,
                         DownloadEventHandler handler);

    void cancelTask(DownloadJob task);

    /**
     * 下载事件处理者，由 {@link DownloadEventHandler} 实现。
     */
    interface Callback {
        void onDownloadStart(DownloadJob task);

        void onDownloadProgress(DownloadJob task, int percent, long downloadedBytes, long totalBytes);

        void onDownloadComplete(DownloadJob task, String filePath);

        void onDownloadFailed(DownloadJob task, Exception e);
    }
}
