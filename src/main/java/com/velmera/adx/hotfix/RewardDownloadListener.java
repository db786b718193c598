/*
 * Handles download and install events for a RewardDownloadController and ignores them once the
 * owner is destroyed. Status 1 starts installation through the host's download controller. Any
 * other status is logged and marks the tracker as failed. Completion events update the tracker's
 * package name when a non-empty one arrives, then move it to DOWNLOADED or INSTALLED. After
 * install with an OPEN trigger, the host activity is passed to openDeepLinkOrLaunch.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.model.AppInstallState;
import com.velmera.adx.model.DownloadBean;
import com.velmera.adx.model.RewardTrigger;

/**
 * 下载安装回调处理。
 */
public final class RewardDownloadListener implements DownloadListener {

    public final RewardDownloadController owner;

    public RewardDownloadListener(RewardDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public final void onDownloadResult(int status, String msg) {
        if (owner.destroyed) {
            return;
        }
        if (status == 1) {
            ((RewardHostAdapter) owner.host).source.downloadController.install();
            return;
        }
        AdLogger.e("AdDownload", "download/install failed: " + msg);
        if (owner.tracker != null) {
            owner.tracker.markFailed(AppInstallState.DOWNLOAD_FAILED);
        }
    }

    @Override
    public final void onDownloadComplete(DownloadBean bean) {
        if (owner.destroyed || owner.tracker == null) {
            return;
        }
        // The package name is updated before the state transition. A null or empty name keeps the
        // tracker's current name.
        if (bean != null && bean.packageName != null && !bean.packageName.isEmpty()) {
            owner.tracker.upgradePackageName(bean.packageName);
        }
        owner.tracker.transitionTo(AppInstallState.DOWNLOADED);
    }

    /**
     * 安装成功回调。
     *
     * @param pkg 安装成功的包名
     */
    @Override
    public final void onInstallComplete(String pkg) {
        if (owner.destroyed || owner.tracker == null) {
            AdLogger.w("AdDownload", "onInstallComplete after destroy, reward may be lost | pkg=" + pkg + " | destroyed=" + owner.destroyed);
            return;
        }
        if (pkg != null && !pkg.isEmpty()) {
            owner.tracker.upgradePackageName(pkg);
        }
        owner.tracker.transitionTo(AppInstallState.INSTALLED);

        if (owner.effectiveTrigger == RewardTrigger.OPEN) {
            // If hostRef.get() returns null, openDeepLinkOrLaunch receives a null activity.
            AdHostContext ctx = ((RewardHostAdapter) owner.host).source.hostRef.get();
            owner.openDeepLinkOrLaunch(ctx != null ? ctx.activity : null);
        }
    }
}
