/*
 * Bridges an interstitial request between the mediation layer and an InterstitialAdLoader,
 * splitting the work into a load step and a later show step. loadInterstitialAd records the
 * context, space id and bidding flag in the base fields, builds an AdSlot with the token, an
 * optional mute setting and the request URL, and stores a new loader in interstitialAd.
 * showInterstitialAd then displays that stored loader's view. isReady, destroy and
 * onBidingCallback read the same field, so each of them depends on an earlier load.
 */
package com.velmera.platform.limo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velmera.adx.enums.ADType;
import com.velmera.adx.hotfix.InterstitialShowListener;
import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.InterAdListener;
import com.velmera.adx.hotfix.InterstitialAdLoader;
import com.velmera.adx.hotfix.InterstitialListenerWrapper;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraInterstitialAdapter;
import com.velmera.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

public class LMInterstitialAdapter extends LMBaseAdapter implements VelmeraInterstitialAdapter {


    /**
     * Set by each load and read by show, isReady, destroy and the bidding callback.
     */
    public InterstitialAdLoader interstitialAd;

    public LMInterstitialAdapter(Logger logger) {
        super(logger);
    }

    /**
     * Logs an ad_destroy event unless AdLogReporter forbids it, then drops the loaded model; the
     * loader reference itself is kept.
     */
    public void destroy() {
        if (interstitialAd != null) {
            VelmeraAdInfo info = interstitialAd.getAdInfo(interstitialAd.adSlot);
            if (!AdLogReporter.isForbidden("11")) {
                ReportBridge.logNormPriority(1, AdLogReporter.buildLog("ad_destroy", info, null));
            }
            interstitialAd.nativeModel = null;
        }
    }

    public boolean isReady() {

        return interstitialAd != null && interstitialAd.ready;
    }

    public void loadInterstitialAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, final VelmeraInterstitialAdapterListener listener) {
        mContext = getContext(activity);
        mSpaceId = velmeraPlatformParams.adUnitId();
        isBidding = velmeraPlatformParams.isBiddingAd();

        AdSlot adSlot = new AdSlot();
        adSlot.setToken(velmeraPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        adSlot.setAdId(velmeraPlatformParams.adUnitId());

        // Mute is set only when the extras carry the key; otherwise the slot keeps its default.
        Boolean muteOrNull = LMBaseAdapter.getMutedOrNull(velmeraPlatformParams.getCustomExtraParameters());
        if (muteOrNull != null) {
            adSlot.setMute(muteOrNull);
        }

        adSlot.setVelmeRaRequestId(velmeraPlatformParams.getAdInfo().getRequestId());
        adSlot.setRequestUrl(getRequestUrl(velmeraPlatformParams.getCustomExtraParameters()));

        interstitialAd = new InterstitialAdLoader();
        interstitialAd.load(mContext, adSlot, new InterAdListener() {

            @Override
            public void onInterAdLoad() {
                log("onAdLoad success");
                try {
                    if (interstitialAd != null) {
                        Bundle bundle = new Bundle();
                        // The bid price comes from the loaded model, or is 1 when the loader has
                        // no model.
                        bundle.putDouble("revenue", interstitialAd.nativeModel == null ? 1 : interstitialAd.nativeModel.price);
                        bundle.putString("currency", "CNY");
                        // Only the revenue bundle is sent with the loaded event; no ad info is
                        // attached.
                        listener.onInterstitialAdLoaded(bundle, null);
                    }

                } catch (Exception e) {
                    // A failure here is only logged, so the listener hears neither success nor
                    // failure.
                    if (e.getMessage() != null) log(e.getMessage());
                }
            }

            @Override
            public void onError(int i, String s) {
                log("onError: " + s);
                listener.onInterstitialAdLoadFailed(null, new VelmeraAdapterError(i, s));
            }
        });
    }

    public void showInterstitialAd(final VelmeraPlatformParams velmeraPlatformParams, Activity activity, final VelmeraInterstitialAdapterListener listener) {
        // Show acts on whichever loader the most recent load stored.
        InterstitialAdLoader loader = this.interstitialAd;
        InterstitialShowListener showListener = new InterstitialShowListener() {
            @Override
            public void onAdClose() {
                listener.onInterstitialAdHidden(null);
            }

            @Override
            public void onAdShow(View container, ADType type) {
                listener.onInterstitialAdDisplayed(null);
            }

            @Override
            public void onAdClicked(View container, ADType type) {
                listener.onInterstitialAdClicked(null);
            }

            @Override
            public void onAdShowError(String msg) {
                // Show errors from the loader carry code 0 and the loader's message.
                listener.onInterstitialAdDisplayFailed(null, new VelmeraAdapterError(0, msg));
            }
        };
        // Any Throwable during show is reported on the loader and passed to the show listener's
        // onInterstitialAdDisplayFailed with code 3008.
        try {
            // prepareShow runs first, then the view receives the show listener wrapped together
            // with the loader.
            loader.prepareShow();
            loader.adView.show(activity, new InterstitialListenerWrapper(loader, showListener));
        } catch (Throwable e) {
            loader.reportError(e.getMessage());
            listener.onInterstitialAdDisplayFailed(null, new VelmeraAdapterError(3008, "\u542f\u52a8\u63d2\u5c4f\u5bb9\u5668\u5931\u8d25 :" + e));
        }
    }

    @Override
    public void onBidingCallback(boolean isWinning, VelmeRaLossInfo velmeRaLossInfo) {
        // Nothing is reported without loss info, or before a load has created the loader.
        if (velmeRaLossInfo == null || this.interstitialAd == null) {
            return;
        }
        if (isWinning) {
            // On a win, the winning price goes straight to the loader.
            this.interstitialAd.notifyWin(velmeRaLossInfo.winPrice);
        } else {
            // the loss is reported with a copy holding only the winning price
            VelmeRaLossInfo lossInfo = new VelmeRaLossInfo(velmeRaLossInfo.winPrice);
            AdLogReporter.reportWinNotify(false, this.interstitialAd.getAdInfo(this.interstitialAd.adSlot), lossInfo);
        }
    }
}
