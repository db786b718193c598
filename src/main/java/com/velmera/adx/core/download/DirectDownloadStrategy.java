/*
 * Runs a download on the in-app engine. It splits the target path into a directory and a file
 * name, builds a DownloadTask whose callback is a DownloadCallbackAdapter bound to the job, and
 * submits it to the shared DownloadDispatcher. Engine events reach the DownloadEventHandler only
 * through that adapter. A path with no directory part is reported to the controller as a failure
 * instead.
 */
package com.velmera.adx.core.download;

import android.content.Context;
import android.text.TextUtils;

import com.velmera.adx.hotfix.AppComponents;
import com.velmera.adx.hotfix.DownloadDispatcher;
import com.velmera.adx.hotfix.DownloadJob;
import com.velmera.adx.hotfix.DownloadTask;
import com.velmera.adx.hotfix.LogUtils;

import java.io.File;

/**
 * 自研下载引擎策略（downloadMode=1）。
 * <p>
 * 仅构造 {@link DownloadTask} 并提交 {@link DownloadDispatcher}。
 * 回调通过 {@link DownloadCallbackAdapter} 桥接到 {@link DownloadEventHandler}。
 * task.cancelled 为 true 时回调被丢弃。
 */
public final class DirectDownloadStrategy implements DownloadStrategy {

    @Override
    public void enqueueDownload(Context context, DownloadJob task, String targetPath,
                                 DownloadEventHandler handler) {

        File targetFile = new File(targetPath);
        String fileDir = targetFile.getParent();
        String fileName = targetFile.getName();

        // A bare name such as "app.apk" has no parent. The failure goes to the controller, which
        // may fall back to the system engine, unless the job is already cancelled.
        if (fileDir == null) {
            Exception e = new IllegalStateException("Invalid target path: " + targetPath);
            if (!task.cancelled) {
                handler.controller.onDownloadFailed(task, handler.appContext, e);
            }
            return;
        }
        // getParent drops the trailing separator, so /sdcard/dl/a.apk yields /sdcard/dl, and this
        // turns it into /sdcard/dl/.
        if (!fileDir.endsWith("/")) fileDir = fileDir + "/";

        DownloadCallbackAdapter callbackAdapter = new DownloadCallbackAdapter(task, handler);
        String url = task.download.url;
        DownloadTask request = new DownloadTask(
                url, fileDir, fileName, TextUtils.isEmpty(fileName));
        request.connectTimeout = 300_000;
        request.readTimeout = 300_000;

        // Creates the process-wide AppComponents on first use. It re-reads instance under the
        // class lock so that two racing callers end up with one object.
        AppComponents components = AppComponents.instance;
        if (components == null) {
            synchronized (AppComponents.class) {
                components = AppComponents.instance;
                if (components == null) {
                    components = new AppComponents();
                    AppComponents.instance = components;
                }
            }
        }
        // The id is the URL's hashCode, so two jobs for the same URL get the same taskId.
        int taskId = url.hashCode();
        DownloadDispatcher dispatcher = components.downloadDispatcher;
        if (request.isInQueue()) {
            LogUtils.logLong("w", "This request has been in the queue");
        } else {
            request.queue = dispatcher.pendingQueue;
            request.taskId = taskId;
            request.callback = callbackAdapter;
            request.sequence = dispatcher.sequence.incrementAndGet();
            dispatcher.pendingQueue.add(request);
            dispatcher.priorityQueue.add(request);
        }
    }

    /**
     * The dispatcher is not called here. The failure report in enqueueDownload checks the same
     * flag.
     */
    @Override
    public void cancelTask(DownloadJob task) {
        // 置取消标记，回调适配器据此丢弃后续回调
        task.cancelled = true;
    }
}
