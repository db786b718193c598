package com.velmera.adx.hotfix;

/**
 * Load outcome of a reward video ad: loaded, then cached and ready to show, or an error code.
 */
public interface RewardVideoCallback {
    void onRewardVideoAdLoad();

    /**
     * Follows onRewardVideoAdLoad once the ad is ready to show.
     */
    void onRewardVideoCached();

    void onError(int code, String message);
}
