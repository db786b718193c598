/*
 * Bridges one DownloadJob's engine callbacks to a DownloadStrategy.Callback. onProgress forwards
 * progress, onError logs and reports failure, onStatus reports completion with the file path,
 * onComplete reports the start, and onCancel does nothing. Each forwarding method first returns if
 * the job is cancelled, which is how cancelDownload and the fallback to the system engine silence
 * this engine.
 */
package com.velmera.adx.core.download;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.DownloadJob;
import com.velmera.adx.hotfix.HttpHeaders;
import com.velmera.adx.hotfix.TaskCallback;

/**
 * 适配绑定 task 实例，把引擎的事件推给 {@link DownloadEventHandler}。
 * <p>
 * 每个任务独立绑定自己的 task 对象，任务间数据完全隔离。
 * task.cancelled == true 时所有回调被丢弃。
 */
public final class DownloadCallbackAdapter implements TaskCallback {

    public final DownloadJob task;
    public final DownloadStrategy.Callback callback;

    public DownloadCallbackAdapter(DownloadJob task, DownloadEventHandler callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onProgress(int progress, long down, long size) {
        if (task.cancelled) return;
        // 透传底层下载进度
        callback.onDownloadProgress(task, progress, down, size);
    }

    @Override
    public void onError(Exception e) {
        if (task.cancelled) return;

        // A null exception is logged as "unknown" and is still passed on as null.
        AdLogger.error("AdDownload",
                new StringBuilder("download error: ").append(e != null ? e.getMessage() : "unknown").toString());
        callback.onDownloadFailed(task, e);
    }

    @Override
    public void onStatus(String filePath) {
        if (task.cancelled) return;
        callback.onDownloadComplete(task, filePath);
    }

    @Override
    public void onCancel() {
        // 无需处理
    }

    @Override
    public void onComplete(boolean isFinished, long fileSize, HttpHeaders headers, long startOffset) {
        if (task.cancelled) return;
        // 此回调用于上报下载开始
        callback.onDownloadStart(task);
    }
}
