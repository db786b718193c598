/*
 * Singleton that drives the whole download flow for a URL. pendingTasks, keyed by md5(url), is the
 * shared state. startDownload puts a placeholder job there to reject duplicates, the confirm
 * dialog's cancel or cancelDownload removes it, and startDownloadTask proceeds only while an entry
 * is still present. startDownloadTask either installs a valid cached APK or hands a fresh job to
 * the direct or system strategy. onDownloadFailed falls back once from the direct engine to the
 * system engine, then opens the browser and drops the entry. Download-listener results are posted
 * through runOnMain.
 */
package com.velmera.adx.core.download;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velmera.adx.hotfix.RequestQueue;
import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.DownloadListener;
import com.velmera.adx.hotfix.AdxApi;
import com.velmera.adx.hotfix.ApkPackageUtils;
import com.velmera.adx.hotfix.ApkPathResolver;
import com.velmera.adx.hotfix.AppComponents;
import com.velmera.adx.hotfix.RewardDownloadListener;
import com.velmera.adx.hotfix.DownloadJob;
import com.velmera.adx.hotfix.DownloadNotifier;
import com.velmera.adx.hotfix.ErrorFormatter;
import com.velmera.adx.hotfix.LogUtils;
import com.velmera.adx.hotfix.StringRequest;
import com.velmera.adx.hotfix.UrlHasher;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.util.http.RequestMethod;
import com.velmera.adx.view.dialog.AdDownloadDialog;
import com.velmera.adx.view.dialog.AxConfirmDialogSZXD;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadController {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built controller
     * to other threads.
     */
    public static volatile DownloadController INSTANCE;

    // 任务表，key 为 md5(url)
    public final ConcurrentHashMap<String, DownloadJob> pendingTasks = new ConcurrentHashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 双引擎：downloadMode=1 走自研，其他走系统
    public final DirectDownloadStrategy directStrategy = new DirectDownloadStrategy();
    public final SystemDownloadStrategy systemStrategy = new SystemDownloadStrategy();

    public static DownloadController getInstance() {
        if (INSTANCE == null) {
            synchronized (DownloadController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadController();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 对外主入口：广告/业务侧调这个方法开始下载
     */
    public final void startDownload(Context context, DownloadBean bean,
                                    RewardDownloadListener listener) {
        // A missing bean or URL is reported with result code 2, the same code used for a final
        // download failure, and no task is created.
        if (bean == null || StringUtils.isEmpty(bean.url)) {
            AdLogger.error("AdDownload", "startDownload: bean or url is null");
            if (listener != null) {
                runOnMain(() -> listener.onDownloadResult(2, "DownloadBean or URL is null"));
            }
            return;
        }

        // The same URL always gives the same key. A second call while the first is still
        // confirming, downloading or installing therefore returns without any listener call.
        String taskKey = UrlHasher.md5(bean.url);
        DownloadJob task = new DownloadJob(listener, bean, taskKey);

        // putIfAbsent 去重：同一链接已有任务时直接返回
        if (pendingTasks.putIfAbsent(taskKey, task) != null) {
            task.logDebug("startDownload_dedup", "url=" + bean.url);
            return;
        }
        task.logInfo("startDownload", "url=" + bean.url);

        // With showDownloadConfirm set, the download starts only from the dialog's confirm action.
        // A cancel removes the placeholder entry, so a later call for this URL is accepted again.
        if (bean.showDownloadConfirm) {
            showConfirmDialog(context, bean, () -> startDownloadTask(context, bean, listener, taskKey));
        } else {
            startDownloadTask(context, bean, listener, taskKey);
        }
    }

    /**
     * 内部：用户确认后正式开始下载任务
     */
    public final void startDownloadTask(Context context, DownloadBean bean,
                                        DownloadListener listener, String taskKey) {
        // The application context is what the strategies, receivers and installer receive below,
        // so none of them holds the caller's context.
        Context appCtx = context.getApplicationContext();

        // 1. 缓存检查：已存在且校验通过的 APK 直接复用，无效缓存删除
        String cachedPath = ApkPathResolver.buildApkPath(appCtx, bean.url);
        // buildApkPath gives the path a download for this URL would use. A file there that passes
        // validateApk is reused; one that fails is deleted and the download goes ahead.
        if (cachedPath != null) {
            File cachedFile = new File(cachedPath);
            if (cachedFile.exists()) {
                if (ApkPackageUtils.validateApk(appCtx, cachedPath)) {
                    AdLogger.log("DownloadCache", "getCachedApk: cache hit | path=" + cachedPath);
                } else {
                    cachedFile.delete();
                    AdLogger.warn("DownloadCache", "getCachedApk: invalid cache deleted | path=" + cachedPath);
                    cachedPath = null;
                }
            } else {
                cachedPath = null;
            }
        }
        // Cache hit: the strategies and the start-download ping are skipped. Finish, completion
        // and install start are reported, then installation runs directly.
        if (cachedPath != null) {
            bean.filePath = cachedPath;
            backfillPackageName(appCtx, bean, cachedPath);
            // The entry is only looked up, to see whether the task was cancelled meanwhile; it is
            // not replaced on this path.
            DownloadJob task = pendingTasks.get(taskKey);
            if (task == null) {
                return; // 哨兵已被 cancelDownload 移除：任务已取消，不再安装
            }
            task.logInfo("hitCache", "path=" + cachedPath);
            pingUrls(bean.finishDownloadUrlList);
            if (listener != null) {
                runOnMain(() -> listener.onDownloadComplete(bean));
            }
            pingUrls(bean.startInstallUrl);
            InstallManager manager = InstallManager.getInstance(appCtx);
            String installKey = bean.getInstallKey();
            DownloadInstallListener installCallback =
                    new DownloadInstallListener(this, installKey, listener, taskKey);
            // Any throwable from startInstall is reported with code -5307 and turned into
            // onInstallFailed. That call is guarded too, so a callback exception cannot escape.
            try {
                manager.startInstall(bean, installCallback);
            } catch (Throwable t) {
                AdLogger.error(t);
                InstallManager.reportInstallError(-5307, "install unexpected error", t, null, null);
                try {
                    installCallback.onInstallFailed(bean, "install unexpected error");
                } catch (Throwable t2) {
                    AdLogger.error(t2);
                }
            }
            return;
        }

        // 2. 创建任务
        bean.filePath = ApkPathResolver.buildApkPath(appCtx, bean.url);
        // This new job replaces the placeholder put by startDownload; the placeholder itself never
        // reaches an engine.
        final DownloadJob task = new DownloadJob(listener, bean, taskKey);
        // put 返回旧 task：若旧 task 已被取消（cancelled==true，或已被 cancelDownload 移除），
        // 继承其取消状态到新 task，阻止幽灵下载。
        DownloadJob oldTask = pendingTasks.put(taskKey, task);
        // Example: cancelDownload runs while the confirm dialog is open, and then the user
        // confirms. The key is gone, so put returns null; this job is marked cancelled and removed
        // again, and nothing is enqueued.
        if (oldTask == null || oldTask.cancelled) {
            task.cancelled = true;
            task.logDebug("cancelled_inherited", "sentinel was cancelled before download started");
            pendingTasks.remove(taskKey);
            return;
        }

        // 上报下载开始（用户确认下载后才上报）
        pingUrls(bean.startDownloadUrlList);

        Toast.makeText(appCtx, "正在准备下载应用...", Toast.LENGTH_LONG).show();

        // 3. 引擎选择 + 入队
        DownloadStrategy strategy = (bean.downloadMode == 1)
                ? directStrategy : systemStrategy;
        // downloadMode 1 picks the in-app engine and any other value the system DownloadManager.
        // Each enqueue gets its own DownloadEventHandler bound to this controller and the app
        // context.
        strategy.enqueueDownload(appCtx, task, bean.filePath,
                new DownloadEventHandler(this, appCtx));
    }

    /**
     * Sends a GET to each non-empty URL through the shared RequestQueue with a result-ignoring
     * callback. A null list and empty entries are skipped, and nothing is awaited.
     */
    public static void pingUrls(List<String> urlList) {
        if (urlList == null) {
            return;
        }

        for (String url : urlList) {
            if (!StringUtils.isEmpty(url)) {
                StringRequest request = new StringRequest(url, RequestMethod.GET);
                String userAgent = null;
                if (!TextUtils.isEmpty(userAgent)) {
                    request.headers.add("User-Agent", userAgent);
                }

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
                AdxApi.IgnoreResultCallback callback = new AdxApi.IgnoreResultCallback();
                RequestQueue requestQueue = components.requestQueue;
                if (request.isInQueue()) {
                    LogUtils.logLong("w", "This request has been in the queue");
                    continue;
                }
                request.queue = requestQueue.queue;
                request.reset(callback);
                request.sequence = requestQueue.sequence.incrementAndGet();
                requestQueue.queue.add(request);
                requestQueue.requests.add(request);
            }
        }
    }

    /**
     * The strategies call this only after checking that the job is not cancelled. It either
     * restarts the job once on the system engine or runs the final failure path.
     */
    public final void onDownloadFailed(DownloadJob task, Context context, Exception e) {
        String errorMsg = e != null ? e.getMessage() : "unknown";
        task.logError("downloadFailed", errorMsg);

        // 自研引擎失败且当前不是回退任务：回退到系统引擎（CAS 保证只回退一次）
        if (task.download.downloadMode == 1 && !task.fallback
                && task.fallbackStarted.compareAndSet(false, true)) {
            // 标记旧 task 为取消，旧引擎后续回调被拦截
            task.cancelled = true;
            task.logDebug("fallbackToSystem", "old task cancelled");

            // Trace: a mode-1 job fails with fallback false, and the CAS flips fallbackStarted. A
            // new job with fallback set to true is stored under the same key and sent to the
            // system engine. If that job fails too, its fallback flag sends it to the browser path
            // below.
            String fallbackKey = task.taskKey;

            DownloadJob fallbackJob = new DownloadJob(
                    task.listener, task.download, fallbackKey);
            // 标记为回退任务，再次失败时不再回退
            fallbackJob.fallback = true;

            // 替换 pendingTasks 中的旧映射，保证取消时能拿到活跃任务
            pendingTasks.put(task.taskKey, fallbackJob);
            fallbackJob.logInfo("fallbackToSystem",
                    "new fallback task created, isFallback=true");

            // Rebuilds the same target path. On API 29 and later, the system strategy writes to
            // its own files directory instead.
            String fallbackPath = ApkPathResolver.buildApkPath(context, task.download.url);
            systemStrategy.enqueueDownload(context, fallbackJob, fallbackPath,
                    new DownloadEventHandler(this, context));
            return;
        }

        // 兜底：浏览器下载
        String fallbackUrl = task.download.url;
        // Final failure: the URL is opened for viewing. FLAG_ACTIVITY_NEW_TASK is needed because
        // this context need not be an Activity.
        if (!StringUtils.isEmpty(fallbackUrl)) {
            Toast.makeText(context, "下载失败，转到浏览器下载", Toast.LENGTH_LONG).show();
            try {
                Uri uri = Uri.parse(fallbackUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AdLogger.log("AdDownload", "browserFallback: opened | url=" + fallbackUrl);
            } catch (Exception ie) {
                // With no app able to view the URL, startActivity throws. The error is logged and
                // the listener is still told.
                AdLogger.error("AdDownload", ErrorFormatter.appendMessage(ie,
                        new StringBuilder("browserFallback: no browser | url=").append(fallbackUrl).append(" | ")));
            }
        }

        if (task.listener != null) {
            runOnMain(() -> {
                String em = e != null ? e.getMessage() : "unknown";
                task.listener.onDownloadResult(2, em);
            });
        }

        // createNotification may have attached a notifier under taskKey.hashCode(); a null
        // notifier means none exists.
        DownloadNotifier notifier = task.notifier;
        if (notifier != null) {
            notifier.notificationManager.cancel(notifier.notificationId);
        }

        task.logInfo("taskRemoved", "reason=finalFailure");
        // Removes whatever job is under the key, ending the task so the same URL can be started
        // again.
        pendingTasks.remove(task.taskKey);
    }

    // ===== 包名回填 =====

    /**
     * 从本地 APK 提取包名并回填 DownloadBean。
     * 仅在 DownloadBean.packageName 为空时才尝试，避免覆盖已有包名。
     */
    public static void backfillPackageName(Context ctx, DownloadBean bean,
                                           String filePath) {
        // Returns at once when a package name is already present, so a name supplied with the bean
        // is never overwritten by one read from the file.
        if (!StringUtils.isEmpty(bean.packageName)) return;
        String pkg = ApkPackageUtils.extractPackageName(ctx, filePath);
        if (!StringUtils.isEmpty(pkg)) {
            bean.packageName = pkg;
            String oldKey = bean.refreshInstallKey();
            AdLogger.log("AdDownload", new StringBuilder()
                    .append("[traceId=").append(bean.getInstallKey())
                    .append("][event=backfillPackageName][pkg=").append(pkg).append("]")
                    .append(oldKey != null ? "[oldKey=" + oldKey + "]" : "")
                    .append("[thread=").append(Thread.currentThread().getName()).append("]")
                    .toString());
        }
    }

    // ===== 公开工具方法 =====

    /**
     * 创建下载通知并挂到任务上。
     */
    public static void createNotification(Context context, DownloadJob task) {
        try {
            // FLAG_IMMUTABLE exists from API 23, and Android 12 rejects PendingIntents without a
            // mutability flag, so the flag is added wherever it is available.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_UPDATE_CURRENT);
            // The id is derived from the key, so the same URL maps to the same notification, and
            // the failure and cancel paths can cancel it by that id.
            int notificationId = task.taskKey.hashCode();
            DownloadNotifier notifier = new DownloadNotifier(context, pendingIntent, notificationId);
            notifier.title = !StringUtils.isEmpty(task.download.appName) ? task.download.appName : "正在下载";
            notifier.showProgressNotification(-1, "准备下载");
            task.notifier = notifier;
        } catch (Exception e) {
            // On failure the task keeps a null notifier, which the cancel and failure paths check
            // before cancelling.
            AdLogger.error("AdDownload", ErrorFormatter.appendMessage(e,
                    new StringBuilder("createNotification error: ")));
        }
    }

    /**
     * 取消下载任务。
     * @param url 下载链接，内部取 md5 作为任务键
     */
    public final void cancelDownload(String url) {
        // A null URL is ignored. An unknown or finished URL returns once the remove finds nothing,
        // so repeated calls are harmless.
        if (url == null) return;
        String taskKey = UrlHasher.md5(url);

        // Removing first means a startDownloadTask still waiting on the dialog sees no entry and
        // stops, and a later startDownload for the URL is accepted again.
        DownloadJob task = pendingTasks.remove(taskKey);
        if (task == null) return;

        task.cancelled = true; // 哨兵，阻断所有后续回调（幂等）
        task.logInfo("cancelled", null);

        // 策略取消：自研引擎置 cancelled，系统引擎注销 BroadcastReceiver
        DownloadStrategy strategy = (task.download.downloadMode == 1 && !task.fallback) ? directStrategy : systemStrategy;
        // The strategy is chosen the way the job was enqueued. A fallback job ran on the system
        // engine, so its receiver is unregistered even though downloadMode is 1.
        strategy.cancelTask(task);

        // 安装队列中的取消
        InstallManager installManager = InstallManager.instance;
        // The install queue is touched only when an InstallManager already exists; none is created
        // here.
        if (installManager != null) {
            String installKey = task.download.getInstallKey();
            if (installKey != null) {
                InstallManager.PendingInstall removed =
                        installManager.pendingInstalls.remove(installKey);
                if (removed != null) {
                    installManager.ensureInstallMonitoring();
                    AdLogger.log("sampleSdk",
                            "[event=install_cancelled][installKey=" + installKey + "]");
                }
            }
        }

        // 取消通知
        DownloadNotifier notifier = task.notifier;
        if (notifier != null) {
            notifier.notificationManager.cancel(notifier.notificationId);
        }

        // 通知回调（主线程）
        if (task.listener != null) {
            runOnMain(() -> task.listener.getClass());
        }
    }

    /**
     * 主动触发安装。
     *
     * @param activity 上下文 Activity
     * @param bean     下载结果 Bean（必须已有 filePath）
     * @param listener 安装回调（可为 null）
     */
    public static void triggerInstall(Activity activity, DownloadBean bean,
                                      InstallManager.InstallCallback listener) {
        // Requires a bean with a filePath. Otherwise the abort is logged with its reason and the
        // listener is not called.
        if (bean == null || StringUtils.isEmpty(bean.filePath)) {
            AdLogger.error("AdDownload", new StringBuilder()
                    .append("[event=triggerInstall_abort][reason=")
                    .append(bean == null ? "bean_null" : "filePath_empty")
                    .append("][url=").append(bean != null ? bean.url : "null").append("]")
                    .append("[packageName=")
                    .append(bean != null ? bean.packageName : "null").append("]")
                    .toString());
            return;
        }
        AdLogger.log("AdDownload", new StringBuilder()
                .append("[event=triggerInstall][filePath=").append(bean.filePath)
                .append("][url=").append(bean.url).append("]")
                .append("[packageName=").append(bean.packageName).append("]")
                .toString());

        // 上报安装开始
        pingUrls(bean.startInstallUrl);

        // Install start is pinged before startInstall, so it is reported even if installation then
        // fails. Unexpected throwables become code -5307 and onInstallFailed, as on the cache
        // path.
        InstallManager installManager =
                InstallManager.getInstance(activity.getApplicationContext());
        try {
            installManager.startInstall(bean, listener);
        } catch (Throwable t) {
            AdLogger.error(t);
            InstallManager.reportInstallError(-5307, "install unexpected error", t, null, null);
            if (listener != null) {
                try {
                    listener.onInstallFailed(bean, "install unexpected error");
                } catch (Throwable t2) {
                    AdLogger.error(t2);
                }
            }
        }
    }

    // ===== 内部工具方法 =====

    public final void runOnMain(Runnable action) {
        // Runs inline on the main thread and posts otherwise, so callers can pass listener calls
        // from any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    // ===== 抽离的子模块 =====

    public final void showConfirmDialog(Context context, DownloadBean bean, Runnable onConfirm) {
        // If the dialog cannot be shown, the error is logged and onConfirm runs anyway. The
        // download then starts without confirmation instead of stalling with its placeholder left
        // in pendingTasks.
        try {
            AdDownloadDialog.show(
                    context,
                    bean.appName,
                    bean.appMsgUrl,
                    bean.authorityUrl,
                    bean.privacyPolicyUrl,
                    onConfirm::run,
                    new AxConfirmDialogSZXD.AxConfirmDialogListener() {
                        @Override
                        public void onConfirm() { }
                        @Override
                        public void onCancel() {
                            // Cancel removes the placeholder under the same md5 key, so the URL
                            // can be requested again.
                            String taskKey = UrlHasher.md5(bean.url);
                            pendingTasks.remove(taskKey);
                        }
                        @Override
                        public void onError() { }
                    }
            );
        } catch (Exception e) {
            AdLogger.error("AdDownload", ErrorFormatter.appendMessage(e,
                    new StringBuilder("showConfirmDialog error: ")));
            onConfirm.run();
        }
    }

}
