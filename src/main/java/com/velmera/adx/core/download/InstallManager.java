package com.velmera.adx.core.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.LimoConfigManager;
import com.velmera.adx.model.DownloadBean;
import com.velmera.media.VelmeraAdapterError;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens the system installer for downloaded APKs and follows the package broadcasts to tell each
 * caller when its app got installed.
 */
public final class InstallManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * half-built instance.
     */
    public static volatile InstallManager instance;

    /** Installs started and not yet seen installed, by DownloadBean.getInstallKey(). */
    public final Map<String, PendingInstall> pendingInstalls = new ConcurrentHashMap<>();
    public final Context appContext;
    /** Config isAppInstallReportEnabled: keep listening even with nothing pending. */
    public volatile boolean globalMonitor;
    public InstallManagerReceiver receiver;

    public InstallManager(Context appContext) {
        this.appContext = appContext;
    }

    public static InstallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InstallManager.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton holds no Activity.
                    instance = new InstallManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Opens the installer for bean.filePath (a FileProvider content URI from Android 7 on), then
     * keeps the install pending until its package broadcast arrives. Throws when the installer
     * cannot be started; callers report that as install failure.
     */
    public void startInstall(DownloadBean bean, InstallCallback callback) {
        File apk = new File(bean.filePath);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK because appContext is not an Activity. The read grant lets the installer open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        appContext.startActivity(intent);
        // Added only after startActivity returned, so a failed start leaves nothing pending. A
        // second install with the same key replaces the earlier entry and its callback.
        pendingInstalls.put(bean.getInstallKey(), new PendingInstall(bean, callback));
        // Called after the put, so the pending install counts when deciding to listen.
        ensureInstallMonitoring();
        if (callback != null) {
            callback.onInstallStarted(bean);
        }
    }

    /**
     * Listens for package broadcasts while an install is pending or the global monitor is on, and
     * stops listening otherwise.
     */
    public synchronized void ensureInstallMonitoring() {
        // synchronized so the receiver is registered at most once and unregistered at most once.
        boolean needed = globalMonitor || !pendingInstalls.isEmpty();
        if (needed && receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            receiver = new InstallManagerReceiver(this);
            ContextCompat.registerReceiver(appContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else if (!needed && receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Re-reads config isAppInstallReportEnabled.
     */
    public void refreshGlobalInstallMonitor() {
        globalMonitor = LimoConfigManager.getInstance().getConfig().isAppInstallReportEnabled();
        ensureInstallMonitoring();
    }

    /**
     * Matches the broadcast's package against the pending installs: each match is removed, told
     * onInstallSucceeded, and its finish_install_trackers are pinged.
     */
    public void onPackageBroadcast(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        // For the data "package:com.example.app" this gives "com.example.app".
        String pkg = intent.getData().getSchemeSpecificPart();
        for (Map.Entry<String, PendingInstall> entry : pendingInstalls.entrySet()) {
            PendingInstall pending = entry.getValue();
            // remove(key, value) succeeds only while the key still maps to this entry. A broadcast
            // running at the same time, or a newer install under the same key, cannot consume it
            // twice. Every pending entry for the same package matches.
            if (pkg.equals(pending.bean.packageName) && pendingInstalls.remove(entry.getKey(), pending)) {
                AdLogger.log("limoAdx", "[event=install_matched][installKey=" + entry.getKey() + "][pkg=" + pkg + "]");
                if (pending.callback != null) {
                    pending.callback.onInstallSucceeded(pending.bean, pkg);
                }
                DownloadController.pingUrls(pending.bean.finishInstallUrl);
            }
        }
        // After the removals, listening stops if nothing is pending and the global monitor is off.
        ensureInstallMonitoring();
    }

    /**
     * Reports an install error as an ad_error log (the callers pass no bean or extra).
     */
    public static void reportInstallError(int code, String message, Throwable t, DownloadBean bean, Map<String, Object> extra) {
        AdLogReporter.reportError(new VelmeraAdapterError(code, message), t, extra);
    }

    public static final class PendingInstall {
        public final DownloadBean bean;
        public final InstallCallback callback;

        public PendingInstall(DownloadBean bean, InstallCallback callback) {
            this.bean = bean;
            this.callback = callback;
        }
    }

    public interface InstallCallback {
        void onInstallStarted(DownloadBean bean);

        void onInstallSucceeded(DownloadBean bean, String packageName);

        void onInstallFailed(DownloadBean bean, String reason);
    }
}
