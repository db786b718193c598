package com.velmera.adx.hotfix;

import com.velmera.adx.model.DownloadBean;

/**
 * Listener of one download: its result, the finished download and the installed package.
 */
public interface DownloadListener {
    /**
     * status 2 is a failed download, 3 a failed install.
     */
    void onDownloadResult(int status, String msg);

    void onDownloadComplete(DownloadBean bean);

    void onInstallComplete(String pkg);
}
