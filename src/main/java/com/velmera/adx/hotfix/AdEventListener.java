package com.velmera.adx.hotfix;

import android.view.View;

import com.velmera.adx.enums.ADType;

/**
 * 广告事件监听
 *
 */
public interface AdEventListener {

    /**
     * 广告展示
     *
     * @param adType 广告类型
     */
    void onAdShow(View adView, ADType adType);

    /**
     * 广告展示错误
     *
     * @param msg 错误信息
     */
    void onAdShowError(String msg);

    /**
     * 广告点击
     *
     * @param clickAreaType 点击区域类型
     */
    void onAdClicked(View view, int clickAreaType);

    /**
     * 跳过广告回调
     */
    void onAdSkip();

    /**
     * 广告消失回调
     */
    void onAdDismiss();
}
