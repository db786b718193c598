package com.velmera.adx.hotfix;

/**
 * Extends HttpRequest, so any download request can also be passed where an HttpRequest is expected.
 */
public interface DownloadRequest extends HttpRequest {
    /** @return the folder the file is downloaded into **/
    String getDirectory();

    /** @return 是否已经过期 **/
    boolean isExpired();

    /** @return 是否已预加载 **/
    boolean isPreloaded();

    /** @return the callback told of the download's progress and outcome **/
    TaskCallback getCallback();

    /** @return the name of the downloaded file **/
    String getFileName();

    boolean isEnabled();

    /** @return the id the download was queued under **/
    int getTaskId();
}
