package com.velmera.adx.hotfix;

/**
 * adView事件监听器
 *
 */
public interface AdViewListener {
    /** Called once for each whole second of the ad played so far. */
    void onRewardVideoSecond(int second);
}
