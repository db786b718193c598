/*
 * Adapts a host app-open (splash) ad request to SplashAdLoader. loadAppOpenAd builds an AdSlot
 * from the platform params, creates a new loader into the shared loader field and reports load
 * success or failure to the host listener. showAppOpenAd, isReady, destroy and onBidingCallback
 * all work on that same field, so loadAppOpenAd must run first; until then each guards against
 * null. showAppOpenAd connects loader events to the host through an AdEventListener wrapped in
 * AdCallbackWrapper. destroy logs, tears down the ad view and clears the loader's state.
 */
package com.velmera.platform.limo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velmera.adx.enums.ADType;
import com.velmera.adx.hotfix.AdCallbackWrapper;
import com.velmera.adx.hotfix.AdEventListener;
import com.velmera.adx.hotfix.SplashLoadListener;
import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.BaseNativeAdView;
import com.velmera.adx.hotfix.SplashAdLoader;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraAppOpenAdapter;
import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;

public class LMSplashAdapter extends LMBaseAdapter implements VelmeraAppOpenAdapter {
    /**
     * Replaced by a new SplashAdLoader on every loadAppOpenAd call and null before the first,
     * which is why every other method checks it.
     */
    public SplashAdLoader loader;

    public LMSplashAdapter(Logger logger) {
        super(logger);
    }

    @Override
    public void loadAppOpenAd(VelmeraAppOpenPlatformParams adnParams, Activity activity, VelmeraAppOpenAdapterListener listener) {
        // mContext, mSpaceId and isBidding are not declared here, so they come from LMBaseAdapter;
        // they are overwritten on each load.
        mContext = getContext(activity);
        mSpaceId = adnParams.adUnitId();
        isBidding = adnParams.isBiddingAd();
        AdSlot adSlot = new AdSlot();
        adSlot.setAdId(mSpaceId);
        // The bidding token comes from the custom extras under the bidding-token key.
        adSlot.setToken(adnParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        adSlot.setVelmeRaRequestId(adnParams.getAdInfo().getRequestId());

        adSlot.setRequestUrl(getRequestUrl(adnParams.getCustomExtraParameters()));

        // The host timeout is passed unchanged as the slot's timing number.
        adSlot.setTimingNum(adnParams.getTimeOut());

        // Mute is set only when the extras yield a value; a null result leaves the AdSlot's own
        // default in place.
        Boolean muted = getMutedOrNull(adnParams.getCustomExtraParameters());
        if (muted != null) {
            adSlot.setMute(muted);
        }

        loader = new SplashAdLoader();
        // With no activity nothing is loaded and the host gets load failure code 1000 right away.
        if (null != activity) {
            loader.loadSplash(mContext, adSlot, new SplashLoadListener() {
                @Override
                public void onAdLoad() {
                    log("onAdLoad success");
                    try {
                        if (loader != null) {
                            Bundle bundle = new Bundle();
                            AxNativeModel nativeModel = loader.nativeModel;
                            // Revenue is the native model's price when one exists, so a price of
                            // 2.5 reports 2.5; with no model it reports 1. The currency is always
                            // CNY.
                            bundle.putDouble("revenue", nativeModel == null ? 1 : nativeModel.price);
                            bundle.putString("currency", "CNY");
                            listener.onAppOpenAdLoaded(bundle, null);
                        }
                    } catch (Exception e) {
                        System.err.println(e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    log("onError: " + message);
                    listener.onAppOpenAdLoadFailed(null, new VelmeraAdapterError(code, message));
                }
            });
        } else {
            listener.onAppOpenAdLoadFailed(null, new VelmeraAdapterError(1000, "activity is null"));
        }
    }

    @Override
    public void showAppOpenAd(VelmeraAppOpenPlatformParams adnParams, Activity activity, VelmeraAppOpenAdapterListener listener) {
        // Showing needs a loader from an earlier load; otherwise display fails with code 1003001.
        if (loader != null) {
            ViewGroup vg = adnParams.getAppOpenViewGroup();
            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onAdClicked(View view, int interactionType) {
                    log("onAdClicked");
                    listener.onAppOpenAdClicked(null);
                }

                @Override
                public void onAdShow(View view, ADType adType) {
                    log("onAdShow");
                    listener.onAppOpenAdDisplayed(null);
                }

                @Override
                public void onAdDismiss() {
                    log("onAdDismiss");
                    // Dismiss and skip (below) both report hidden, so the host cannot tell them
                    // apart.
                    listener.onAppOpenAdHidden(null);
                }

                @Override
                public void onAdShowError(String message) {
                    log("onAdShowError: " + message);
                    listener.onAppOpenAdDisplayFailed(null, new VelmeraAdapterError(1000, message));
                }

                @Override
                public void onAdSkip() {
                    log("onAdSkip");
                    listener.onAppOpenAdHidden(null);
                }
            };

            try {
                // The order matters here: prepareShow runs first, then the shown flag is reset,
                // then the ad view is shown in the host's view group with callbacks routed through
                // the wrapper.
                loader.prepareShow();
                loader.shown = false;
                loader.adView.show(vg, new AdCallbackWrapper(loader, adEventListener));
            } catch (Throwable e) {
                loader.reportError(e.getMessage());
                listener.onAppOpenAdDisplayFailed(null, new VelmeraAdapterError(3008, "\u542f\u52a8\u5f00\u5c4f\u5bb9\u5668\u5931\u8d25"));
            }
        } else {
            listener.onAppOpenAdDisplayFailed(null, new VelmeraAdapterError(1003001,
                    "channel ad or container is null"));
        }
    }

    @Override
    public boolean isReady() {
        // True only after a load has created a loader and the loader has set its ready flag.
        return loader != null && loader.ready;
    }

    @Override
    public void destroy() {
        if (loader != null) {
            VelmeraAdInfo adInfo = loader.getAdInfo(loader.adSlot);
            // The destroy log is sent only while reporting id "11" is not forbidden; the ad view
            // teardown below runs either way.
            if (!AdLogReporter.isForbidden("11")) {
                ReportBridge.logNormPriority(1, AdLogReporter.buildLog("ad_destroy", adInfo, null));
            }
            BaseNativeAdView adView = loader.adView;
            if (adView != null) {
                adView.onViewDestroy();
            }
            // These references are dropped, but the loader object stays; isReady reports false
            // after destroy.
            loader.ready = false;
            loader.listener = null;
            loader.nativeModel = null;
            loader.adView = null;
        }
    }

    @Override
    public void onBidingCallback(boolean win, VelmeRaLossInfo lossInfo) {
        // The base adapter handles the result first, then the loader is notified.
        super.onBidingCallback(win, lossInfo);
        // Nothing is forwarded when lossInfo is null, even for a win.
        if (lossInfo != null && loader != null) {
            if (win) {
                // On a win the loader gets the win price from lossInfo.
                loader.notifyWin(lossInfo.winPrice);
            } else {
                // Report the lost bid together with the winning price
                VelmeRaLossInfo reportedLossInfo = new VelmeRaLossInfo(lossInfo.winPrice);
                // Passing false marks this report as a lost bid.
                AdLogReporter.reportWinNotify(false, loader.getAdInfo(loader.adSlot), reportedLossInfo);
            }
        }
    }
}
