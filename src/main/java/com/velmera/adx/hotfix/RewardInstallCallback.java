package com.velmera.adx.hotfix;

import com.velmera.adx.core.download.DownloadInstallListener;
import com.velmera.adx.core.download.InstallManager;
import com.velmera.adx.model.AppInstallState;
import com.velmera.adx.model.DownloadBean;

/**
 * Install progress of a download-reward ad, driving its state tracker as RewardDownloadListener
 * does for downloads.
 */
public final class RewardInstallCallback implements InstallManager.InstallCallback {

    public final RewardDownloadController owner;

    public RewardInstallCallback(RewardDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onInstallStarted(DownloadBean bean) {
        // A new listener per event holds no state of its own; all state lives in owner.
        DownloadInstallListener.notifyInstalling(new RewardDownloadListener(owner), bean);
    }

    @Override
    public void onInstallSucceeded(DownloadBean bean, String pkg) {
        // Goes through onInstallComplete, so its destroy and tracker checks and the OPEN launch
        // apply.
        new RewardDownloadListener(owner).onInstallComplete(pkg);
    }

    @Override
    public void onInstallFailed(DownloadBean bean, String reason) {
        AdLogger.logWarn("AdDownload", "install failed: " + reason);
        // A failure after destroy is only logged; the tracker is left unchanged.
        if (!owner.destroyed && owner.tracker != null) {
            owner.tracker.markFailed(AppInstallState.INSTALL_FAILED);
        }
    }
}
