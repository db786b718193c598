package com.velmera.adx.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velmera.adx.hotfix.AdLogger;

/**
 * 职责：监听系统安装相关的广播
 */
class InstallManagerReceiver extends BroadcastReceiver {

    public final InstallManager installManager;

    InstallManagerReceiver(InstallManager installManager) {
        this.installManager = installManager;
    }

    /**
     * Logs the action and data first, writing "null" for a missing intent or data, so every hit is
     * recorded even if handling fails.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AdLogger.log("limoAdx", "[event=receiver_hit]" +
                "[action=" + (intent != null ? intent.getAction() : "null") + "]" +
                "[data=" + ((intent != null && intent.getData() != null) ? intent.getData().toString() : "null") + "]");
        // Throwable is caught so an install-handling error never escapes onReceive.
        try {
            installManager.onPackageBroadcast(intent);
        } catch (Throwable t) {
            AdLogger.logError(t);
        }
    }
}
