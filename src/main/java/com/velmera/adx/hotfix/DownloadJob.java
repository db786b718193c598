package com.velmera.adx.hotfix;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.velmera.adx.core.download.InstallManager;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.util.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Per-download logging helper that also holds the task state. Every line carries traceId, event,
 * package, mode and thread, so one download can be followed across threads.
 */
public final class DownloadJob {

    /**
     * 本轮下载标识，用于在日志中串联同一任务的生命周期。
     */
    public final String traceId;

    /**
     * 任务键：下载链接的 md5，即 pendingTasks 中的键。
     */
    public final String taskKey;

    /**
     * 下载任务元数据。
     */
    public final DownloadBean download;

    /**
     * 安装回调。
     */
    public InstallManager.InstallCallback installCallback;

    /**
     * 是否已回退到系统引擎，保证只回退一次。
     */
    public final AtomicBoolean fallbackStarted = new AtomicBoolean(false);

    /**
     * 注册的广播接收器。
     */
    public BroadcastReceiver completionReceiver;

    /**
     * 取消标记：置位后丢弃该任务的所有后续回调。
     */
    public volatile boolean cancelled = false;

    /**
     * 下载监听，可为 null。
     */
    public final DownloadListener listener;

    /**
     * 回退任务标记：系统引擎接手的回退任务，再次失败时不再回退。
     */
    public volatile boolean fallback = false;

    public Context appContext;

    /**
     * 下载进度通知，仅自研引擎创建。
     */
    public DownloadNotifier notifier;

    public DownloadJob(DownloadListener listener, DownloadBean download, String taskKey) {
        this.taskKey = taskKey;
        this.download = download;
        this.listener = listener;
        // traceId is the install key, so all lines for the same install key share one trace.
        this.traceId = download.getInstallKey();
    }

    // 统一日志输出：固定前缀 [traceId]，便于串联一次下载的完整链路
    public final void logInfo(String event, String message) {
        // An empty package name prints as "unknown", so the prefix always has the same shape.
        String pkg = StringUtils.isEmpty(download.packageName) ? "unknown" : download.packageName;
        String prefix = "[traceId=" + traceId
                + "][event=" + event
                + "][pkg=" + pkg
                + "][mode=" + download.downloadMode
                + "][thread=" + Thread.currentThread().getName() + "]";
        // A null or empty message logs only the prefix, without a trailing space.
        String finalMessage = message == null || message.isEmpty() ? prefix : prefix + " " + message;
        AdLogger.info("AdDownload", finalMessage);
    }

    /**
     * Same format as logInfo, written at error level.
     */
    public final void logError(String event, String message) {
        String pkg = StringUtils.isEmpty(download.packageName) ? "unknown" : download.packageName;
        String prefix = "[traceId=" + traceId
                + "][event=" + event
                + "][pkg=" + pkg
                + "][mode=" + download.downloadMode
                + "][thread=" + Thread.currentThread().getName() + "]";
        String finalMessage = message == null || message.isEmpty() ? prefix : prefix + " " + message;
        AdLogger.error("AdDownload", finalMessage);
    }

    /**
     * Same format as logInfo, written at debug level.
     */
    public final void logDebug(String event, String message) {
        String pkg = StringUtils.isEmpty(download.packageName) ? "unknown" : download.packageName;
        String prefix = "[traceId=" + traceId
                + "][event=" + event
                + "][pkg=" + pkg
                + "][mode=" + download.downloadMode
                + "][thread=" + Thread.currentThread().getName() + "]";
        String finalMessage = message == null || message.isEmpty() ? prefix : prefix + " " + message;
        AdLogger.debug("AdDownload", finalMessage);
    }

}
