/*
 * Wraps a caller's RewardAdListener so that each reward ad event is first reported through the
 * RewardVideoAd and then forwarded to the caller's listener, when one was given.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.media.VelmeraAdapterError;

/**
 * 激励视频广告监听器包装类
 *
 */
public final class RewardAdListenerWrapper implements RewardAdListener {

    public final RewardVideoAd rewardAd;
    public final RewardAdListener delegate;

    public RewardAdListenerWrapper(RewardVideoAd rewardAd, RewardAdListener delegate) {
        this.rewardAd = rewardAd;
        this.delegate = delegate;
    }

    @Override
    public void onAdClicked() {
        // With no model loaded, a click counts as ready; otherwise the model's isClickAllowed
        // decides.
        AxNativeModel currentModel = rewardAd.nativeModel;
        boolean clickReady = currentModel != null ? currentModel.isClickAllowed() : true;
        // A click is always reported, with an error when it is not ready, but the caller hears
        // about it only when it is ready.
        rewardAd.reportClick(clickReady ? null : new VelmeraAdapterError(1000,"click is no ready"));
        if (clickReady) {
            if (delegate != null) {
                delegate.onAdClicked();
            }
        }
    }

    @Override
    public void onAdShow() {
        rewardAd.reportShow();
        if (delegate != null) {
            delegate.onAdShow();
        }
    }

    @Override
    public void onAdClose() {
        rewardAd.reportClose();
        if (delegate != null) {
            delegate.onAdClose();
        }
    }

    @Override
    public void onVideoError(int code, String message) {
        rewardAd.reportError(message);
        if (delegate != null) {
            delegate.onVideoError(code, message);
        }
    }

    @Override
    public void onRewardArrived(boolean rewardVerify) {
        rewardAd.reportReward(rewardVerify);
        if (delegate != null) {
            delegate.onRewardArrived(rewardVerify);
        }
    }
}
