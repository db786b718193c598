package com.velmera.adx.hotfix;

/**
 * Events of a shown reward ad. onRewardArrived tells whether the reward was verified.
 */
public interface RewardAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdClose();

    /**
     * Reports a playback failure with a numeric code and its message.
     */
    void onVideoError(int code, String message);

    void onRewardArrived(boolean rewardVerify);
}
