/*
 * Runs a download through Android's DownloadManager. enqueueDownload builds the request, reports
 * the start, enqueues it and registers a completion receiver. The receiver and the context it was
 * registered on are stored on the DownloadJob, so either the receiver itself or cancelTask can
 * unregister it, whichever clears those fields first. On the matching broadcast,
 * queryDownloadStatus reads the download's row. It reports completion with a resolved file path,
 * or a failure through the controller unless the job is cancelled. errorReasonName turns the
 * reason code into a label for that failure message.
 */
package com.velmera.adx.core.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.DownloadJob;
import com.velmera.adx.hotfix.ErrorFormatter;
import com.velmera.adx.hotfix.UrlHasher;
import com.velmera.adx.util.StringUtils;

import java.io.File;

/**
 * 系统 DownloadManager 策略（downloadMode ≠ 1）。
 * <p>
 * 使用 Android 系统 DownloadManager 下载，通过 BroadcastReceiver 监听完成/失败。
 * 取消时注销 Receiver，防止泄漏。
 */
public final class SystemDownloadStrategy implements DownloadStrategy {

    @Override
    public void enqueueDownload(Context context, DownloadJob task, String targetPath,
                                 DownloadEventHandler handler) {

        DownloadManager manager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // With no DownloadManager service, the failure goes straight to the controller. For a
        // system-engine job that always leads to the browser path, since such jobs have
        // downloadMode other than 1 or fallback set.
        if (manager == null) {
            Exception e = new IllegalStateException("System DownloadManager unavailable");
            if (!task.cancelled) {
                handler.controller.onDownloadFailed(task, handler.appContext, e);
            }
            return;
        }

        DownloadManager.Request request;
        // DownloadManager.Request accepts only http and https URIs and throws otherwise. That is
        // reported as a failure, just like a missing service.
        try {
            request = new DownloadManager.Request(Uri.parse(task.download.url));
        } catch (Exception e) {
            if (!task.cancelled) {
                handler.controller.onDownloadFailed(task, handler.appContext, e);
            }
            return;
        }

        // 通知栏可见，下载完成后保持
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // 通知标题：用 appName 美化通知栏显示
        if (!StringUtils.isEmpty(task.download.appName)) {
            request.setTitle(task.download.appName);
        }

        // 统一文件名：MD5(url)
        String url = task.download.url;
        // On API 29 and later, targetPath is ignored and the file goes to the app's external
        // Downloads directory as md5(url).apk, which is why queryDownloadStatus can fall back to
        // COLUMN_LOCAL_URI. Below 29, a null targetPath leaves no destination set.
        try {
            String fileName = UrlHasher.md5(url) + ".apk";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29+ 分区存储：写入 getExternalFilesDir
                request.setDestinationInExternalFilesDir(
                        context, Environment.DIRECTORY_DOWNLOADS, fileName);
            } else if (targetPath != null) {
                // API 29 以下：写入目标路径
                File targetFile = new File(targetPath);
                request.setDestinationUri(Uri.fromFile(targetFile));
            }
        } catch (Exception e) {
            // 设置失败时使用系统默认位置
            AdLogger.warn("AdDownload", ErrorFormatter.appendMessage(e,
                    new StringBuilder("setDestination failed, use default: ")));
        }

        // Start is reported before enqueue, so an enqueue failure below arrives after a start
        // event.
        handler.onDownloadStart(task);

        final long downloadId;
        try {
            downloadId = manager.enqueue(request);
        } catch (Exception e) {
            if (!task.cancelled) {
                handler.controller.onDownloadFailed(task, handler.appContext, e);
            }
            return;
        }

        // 注册 BroadcastReceiver
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The broadcast can belong to any of the app's downloads, so only the one with
                // this request's id is handled. The value -1 stands for a missing extra.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (id == downloadId) {
                        queryDownloadStatus(downloadId, ctx, handler, task, targetPath);
                        // The context is read from the job, not from ctx. It is null if cancelTask
                        // already took and unregistered the receiver, and then nothing is
                        // unregistered a second time.
                        Context registeredCtx = task.appContext;
                        task.completionReceiver = null;
                        task.appContext = null;
                        if (registeredCtx != null) {
                            try {
                                registeredCtx.unregisterReceiver(this);
                            } catch (Exception ignore) {}
                        }
                    }
                }
            }
        };

        // The fields are stored before registering, so a cancel arriving right after can find the
        // receiver.
        task.completionReceiver = receiver;
        task.appContext = context;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The flag parameter exists from API 33. The receiver is exported so the broadcast from
        // the system download service can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void cancelTask(DownloadJob task) {
        // 先取快照再清空字段，只有拿到有效引用的一方执行注销
        task.cancelled = true;
        BroadcastReceiver localReceiver = task.completionReceiver;
        Context localCtx = task.appContext;
        task.completionReceiver = null;
        task.appContext = null;
        // Both values must be non-null. An exception from unregistering, such as for a receiver
        // already removed, is ignored.
        if (localReceiver != null && localCtx != null) {
            try {
                localCtx.unregisterReceiver(localReceiver);
            } catch (Exception ignore) {}
        }
    }

    /**
     * 系统引擎下载完成后查询状态。
     */
    public static void queryDownloadStatus(long downloadId, Context ctx,
                                           DownloadStrategy.Callback callback,
                                           DownloadJob task, String targetPath) {
        // callback must be a DownloadEventHandler, because each failure branch casts it to reach
        // the controller and the app context.
        DownloadManager manager =
                (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            Exception e = new IllegalStateException("DownloadManager unavailable");
            DownloadEventHandler handler = (DownloadEventHandler) callback;
            if (!task.cancelled) {
                handler.controller.onDownloadFailed(task, handler.appContext, e);
            }
            return;
        }

        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // A null cursor, or no row for the id, is treated as a failure with "Download cursor
            // empty".
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(idx);
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        String localUri = cursor.getString(
                                cursor.getColumnIndexOrThrow(
                                        DownloadManager.COLUMN_LOCAL_URI));
                        String resultPath = targetPath;

                        if (resultPath == null || !new File(resultPath).exists()) {
                            if (localUri == null) {
                                resultPath = null;
                            } else if (localUri.startsWith("file://")) {
                                resultPath = Uri.parse(localUri).getPath();
                            } else {
                                resultPath = localUri;
                            }
                            task.logDebug("systemDownloadComplete_targetMiss",
                                    "targetPath=" + targetPath + " | localUri="
                                    + localUri + " | resultPath=" + resultPath);
                        } else {
                            task.logInfo("systemDownloadComplete",
                                    "path=" + resultPath);
                        }

                        callback.onDownloadComplete(task, resultPath);
                        break;
                    }
                    // Every status other than STATUS_SUCCESSFUL lands here. The reason stays -1 if
                    // its column is missing or unreadable. Example: status 16 with reason 404
                    // gives "status=16, reason=404(HTTP_404)".
                    default: {
                        int reasonCol = cursor.getColumnIndex(
                                DownloadManager.COLUMN_REASON);
                        int errReason = -1;
                        if (reasonCol >= 0) {
                            try { errReason = cursor.getInt(reasonCol); }
                            catch (Throwable ignored) {}
                        }
                        String reasonDesc = errorReasonName(errReason);

                        Exception e = new Exception(
                                "System download failed, status=" + status
                                        + ", reason=" + errReason + "(" + reasonDesc + ")");
                        DownloadEventHandler handler = (DownloadEventHandler) callback;
                        if (!task.cancelled) {
                            handler.controller.onDownloadFailed(task, handler.appContext, e);
                        }
                        break;
                    }
                }
            } else {
                Exception e = new Exception("Download cursor empty");
                DownloadEventHandler handler = (DownloadEventHandler) callback;
                if (!task.cancelled) {
                    handler.controller.onDownloadFailed(task, handler.appContext, e);
                }
            }
        } finally {
            // The cursor is closed on every path, including an exception thrown by a column
            // lookup.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Maps the reason column to a label for the failure message; the DownloadManager ERROR_
     * constants keep their own names.
     */
    public static String errorReasonName(int reason) {
        switch (reason) {
            case DownloadManager.ERROR_FILE_ERROR: return "ERROR_FILE_ERROR";
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE: return "ERROR_UNHANDLED_HTTP_CODE";
            case DownloadManager.ERROR_HTTP_DATA_ERROR: return "ERROR_HTTP_DATA_ERROR";
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS: return "ERROR_TOO_MANY_REDIRECTS";
            case DownloadManager.ERROR_INSUFFICIENT_SPACE: return "ERROR_INSUFFICIENT_SPACE";
            case DownloadManager.ERROR_DEVICE_NOT_FOUND: return "ERROR_DEVICE_NOT_FOUND";
            case DownloadManager.ERROR_CANNOT_RESUME: return "ERROR_CANNOT_RESUME";
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS: return "ERROR_FILE_ALREADY_EXISTS";
            case 1010: return "ERROR_BLOCKED";
            default:
                // Values from 100 to 599 are taken as HTTP status codes, so 404 gives HTTP_404. -1
                // and any other unmatched value give UNKNOWN.
                if (reason >= 100 && reason < 600) return "HTTP_" + reason;
                return "UNKNOWN";
        }
    }
}
