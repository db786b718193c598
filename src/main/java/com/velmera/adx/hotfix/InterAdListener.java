package com.velmera.adx.hotfix;

/**
 * 插屏广告监听
 *
 */
public interface InterAdListener {

    /**
     * 插屏广告加载完成
     */
    void onInterAdLoad();


    /**
     * 插屏广告出错了空了。
     *
     * @param errorCode 错误码
     * @param s        错误原因
     */
    void onError(int errorCode, String s);
}
