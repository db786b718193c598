package com.velmera.adx.hotfix;

/**
 * Extends HttpRequest, so any download request can also be passed where an HttpRequest is expected.
 */
public interface DownloadRequest extends HttpRequest {
    /** @return 广告id **/
    String getAdId();

    /** @return 是否已经过期 **/
    boolean isExpired();

    /** @return 是否已预加载 **/
    boolean isPreloaded();

    /** @return 缓存信息 **/
    TaskCallback getAdInfo();

    /** @return 缓存文件地址 **/
    String getFileName();

    boolean isEnabled();

    /** @return 本地版本号 **/
    int getVersion();
}
