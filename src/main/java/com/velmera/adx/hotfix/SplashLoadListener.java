package com.velmera.adx.hotfix;

/**
 * Load outcome callbacks. Failure carries a numeric code alongside its message.
 */
public interface SplashLoadListener {

    /**
     * 广告加载成功
     */
    void onAdLoad();

    /**
     * 加载广告失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息描述
     */
    void onError(int errorCode, String errorMessage);
}
