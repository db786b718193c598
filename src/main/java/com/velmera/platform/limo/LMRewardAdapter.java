/*
 * Adapts a rewarded-video request to a RewardVideoAd, with separate load and show steps joined by
 * the rewardAd field. loadRewardedAd builds an AdSlot that also carries the local extras map and
 * loads only while the activity is alive, failing at once with code 1000 otherwise. The
 * cached-video callback reports the price and the serialized reward material. showRewardedAd
 * checks the ad's ready flag, launches the video and maps playback events, including verified
 * rewards, to the listener. onBidingCallback first delegates to the base class, then reports the
 * win or loss on the loaded ad.
 */
package com.velmera.platform.limo;

import android.app.Activity;
import android.os.Bundle;

import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.RewardAdListener;
import com.velmera.adx.hotfix.RewardAdListenerWrapper;
import com.velmera.adx.hotfix.RewardVideoAd;
import com.velmera.adx.hotfix.RewardVideoCallback;
import com.velmera.adx.hotfix.RewardVideoLauncher;
import com.velmera.adx.model.RewardMaterialInfo;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraRewardedAdapter;
import com.velmera.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;
import com.velmera.utils.ActivityUtils;
import com.velmera.utils.GsonUtils;

import java.util.Map;

public class LMRewardAdapter extends LMBaseAdapter implements VelmeraRewardedAdapter {

    /**
     * Replaced by each load and shared by show, isReady, destroy and the bidding callback.
     */
    public RewardVideoAd rewardAd;

    public LMRewardAdapter(Logger logger) {
        super(logger);
    }

    /**
     * Logs an ad_destroy event unless AdLogReporter forbids it, then drops both the model and the
     * cached video data that showRewardedAd needs, so a later show would launch without them.
     */
    public void destroy() {
        if(rewardAd != null){
            VelmeraAdInfo info = rewardAd.getAdInfo(rewardAd.adSlot);
            if (!AdLogReporter.isForbidden("11")) {
                ReportBridge.logNormPriority(1, AdLogReporter.buildLog("ad_destroy", info, null));
            }
            rewardAd.nativeModel = null;
            rewardAd.videoData = null;
        }
    }

    public boolean isReady() {

        return rewardAd!=null && rewardAd.ready;
    }

    public void loadRewardedAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, final VelmeraRewardedAdapterListener listener) {

        // The local extras map is handed to the slot as is, without reading any keys from it.
        Map map = velmeraPlatformParams.getLocalExtraParameters();
        AdSlot adSlot = new AdSlot();
        adSlot.setAdId(velmeraPlatformParams.adUnitId());
        adSlot.setLocalExtraInfo(map);
        adSlot.setToken(velmeraPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        adSlot.setVelmeRaRequestId(velmeraPlatformParams.getAdInfo().getRequestId());

        Boolean muteOrNull = LMBaseAdapter.getMutedOrNull(velmeraPlatformParams.getCustomExtraParameters());
        if (muteOrNull != null) {
            adSlot.setMute(muteOrNull);
        }
        adSlot.setRequestUrl(getRequestUrl(velmeraPlatformParams.getCustomExtraParameters()));

        rewardAd = new RewardVideoAd();
        // When the activity is not alive the load is skipped, but rewardAd has already been
        // replaced by the new, unloaded ad.
        if(ActivityUtils.isActivityAlive(activity)){
            rewardAd.loadAd(activity, adSlot, new RewardVideoCallback() {
                @Override
                public void onRewardVideoCached() {
                    log("onRewardVideoCached");
                    try {
                        if (rewardAd != null){
                            Bundle bundle = new Bundle();
                            bundle.putDouble("revenue", rewardAd.nativeModel == null ? 1 : rewardAd.nativeModel.price);
                            bundle.putString("currency", "CNY");
                            // The material is the reward info wrapped in RewardMaterialInfo and
                            // serialized with Gson; with no reward info, null is passed to the
                            // serializer.
                            bundle.putString("material", GsonUtils.toJson(rewardAd.rewardInfo == null ? null : new RewardMaterialInfo(rewardAd.rewardInfo)));

                            listener.onRewardedAdLoaded(bundle, null);
                        }
                    } catch (Exception e) {
                        // A failure here is only logged, so the listener receives no loaded or
                        // failed call.
                        if (e.getMessage() != null) log(e.getMessage());
                    }
                }

                @Override
                public void onRewardVideoAdLoad() {
                    log("onRewardVideoAdLoad");
                }

                @Override
                public void onError(int i, String s) {
                    log("loadError: " + s);
                    listener.onRewardedAdLoadFailed(null , new VelmeraAdapterError(i,s));
                }
            });
        }else {
            listener.onRewardedAdLoadFailed(null , new VelmeraAdapterError(1000,"activity is destroy"));
        }

    }

    public void showRewardedAd(final VelmeraPlatformParams velmeraPlatformParams, Activity activity, final VelmeraRewardedAdapterListener listener) {
        // Only a loaded ad whose ready flag is set is shown; otherwise the display fails with code
        // 1000.
        if(rewardAd != null && rewardAd.ready){
            // A local copy keeps the launch and the error path on the same ad even if a later load
            // replaces the field.
            RewardVideoAd ad = rewardAd;
            RewardAdListener showListener = new RewardAdListener() {
                // Completion is not forwarded; the reward is delivered through onRewardArrived.
                public void onVideoCompleted() {
                }

                @Override
                public void onAdClicked() {
                    log("onAdClicked");

                    listener.onRewardedAdClicked(null);
                }

                @Override
                public void onRewardArrived(boolean rewardVerify) {
                    log("onRewardArrived");

                    // Only verified rewards reach onUserRewarded; unverified ones are logged and
                    // then dropped.
                    if(rewardVerify){
                        listener.onUserRewarded(null);
                    }
                }

                @Override
                public void onAdClose() {
                    log("onAdClose");

                    listener.onRewardedAdHidden(null);
                }

                @Override
                public void onAdShow() {
                    log("onAdShow");

                    listener.onRewardedAdDisplayed(null);
                }

                @Override
                public void onVideoError(int errorCode, String error) {
                    log("onVideoError");
                    listener.onRewardedAdDisplayFailed(null , new VelmeraAdapterError(errorCode,error));
                }
            };
            try {
                ad.prepareShow();
                // The video is launched from the ad's own context with its cached video data and
                // model, through a wrapper that also receives the ad.
                RewardVideoLauncher.start(ad.context, ad.videoData, ad.nativeModel, new RewardAdListenerWrapper(ad, showListener));
            } catch (Throwable e) {
                // A failed launch goes through the same onVideoError path as playback errors,
                // using code 3005, and is then reported on the ad.
                showListener.onVideoError(3005, "\u542f\u52a8\u89c6\u9891\u5bb9\u5668\u5931\u8d25");
                ad.reportError(e.getMessage());
            }
        }else {
            listener.onRewardedAdDisplayFailed(null , new VelmeraAdapterError(1000,"ad is not ready"));
        }
    }

    @Override
    public void onBidingCallback(boolean isWinning, VelmeRaLossInfo velmeRaLossInfo) {

        // The base handling runs first, even when the loss info or the ad is missing.
        super.onBidingCallback(isWinning,velmeRaLossInfo);
        if (velmeRaLossInfo == null || this.rewardAd == null) {
            return;
        }
        if (isWinning) {
            // On a win, the winning price goes straight to the ad.
            this.rewardAd.notifyWin(velmeRaLossInfo.winPrice);
        } else {
            // the loss is reported with a copy holding only the winning price
            VelmeRaLossInfo lossInfo = new VelmeRaLossInfo(velmeRaLossInfo.winPrice);
            AdLogReporter.reportWinNotify(false, this.rewardAd.getAdInfo(this.rewardAd.adSlot), lossInfo);
        }
    }
}
