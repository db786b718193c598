/*
 * Adapts a banner request from the mediation layer to the underlying banner loader and relays the
 * loader's events back. loadBannerAd builds an AdSlot from the platform params, sizes it in
 * density-independent units, stores a fresh BannerAdAdapter in bannerAdapter and forwards the
 * load, show, click, close and error callbacks to the caller's listener. isReady, onBidingCallback
 * and destroy all act on that same field, so they do nothing before a load has assigned it.
 * destroy detaches view references so the banner view and its model are no longer held.
 */
package com.velmera.platform.limo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velmera.adx.hotfix.BannerAdListener;
import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.hotfix.BannerAdAdapter;
import com.velmera.adx.hotfix.BannerAdView;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraBannerAdAdapter;
import com.velmera.media.adapter.listener.VelmeraBannerListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;

public class LMBannerAdapter extends LMBaseAdapter implements VelmeraBannerAdAdapter {

    /**
     * Replaced on every loadBannerAd call and read by isReady, destroy and the bidding callback,
     * so only the latest load is tracked.
     */
    public BannerAdAdapter bannerAdapter;

    public LMBannerAdapter(Logger logger) {
        super(logger);
    }

    /**
     * Logs an ad_destroy event unless AdLogReporter forbids it, then clears the image, the click
     * listener and the ad listener on the banner view, and drops the adapter's view and model; the
     * adapter object itself is kept, so isReady still reads its ready flag afterwards.
     */
    public void destroy() {
        if (bannerAdapter != null) {
            VelmeraAdInfo info = bannerAdapter.getAdInfo(bannerAdapter.adSlot);
            if (!AdLogReporter.isForbidden("11")) {
                ReportBridge.logNormPriority(1, AdLogReporter.buildLog("ad_destroy", info, null));
            }
            BannerAdView bannerView = bannerAdapter.bannerView;
            if (bannerView != null) {
                // Errors while detaching are only logged, so the view and model references below
                // are still cleared.
                try {
                    ImageView imageView = bannerView.imageView;
                    if (imageView != null) {
                        imageView.setImageDrawable(null);
                    }
                    View rootView = bannerView.rootView;
                    if (rootView != null) {
                        rootView.setOnClickListener(null);
                    }
                    bannerView.adListener = null;
                } catch (Exception e) {
                    Log.e(AdLogger.Companion.getTag(), "destroy error: " + e.getMessage(), e);
                }
            }
            bannerAdapter.bannerView = null;
            bannerAdapter.nativeModel = null;
        }
    }

    /**
     * False until a load has created the adapter; after that it mirrors the adapter's own ready
     * flag.
     */
    public boolean isReady() {

        return bannerAdapter != null && bannerAdapter.ready;

    }

    /**
     * The listener reads the bannerAdapter field when each callback fires, so a later load changes
     * which adapter an earlier request's callbacks see.
     */
    public void loadBannerAd(VelmeraPlatformParams velmeraPlatformParams, Activity activity, final VelmeraBannerListener listener) {

        Context context = getContext(activity);
        String spaceId = velmeraPlatformParams.adUnitId();

        bannerAdapter = new BannerAdAdapter();

        int adWidth = velmeraPlatformParams.getCustomExtraParameters()
                .getInt(VelmeraConfig.KEY.AD_WIDTH, 0);
        int adHeight = velmeraPlatformParams.getCustomExtraParameters()
                .getInt(VelmeraConfig.KEY.AD_HEIGHT, 0);

        // If either size is missing or zero, both are replaced with the full screen width and a
        // 6.4:1 ratio; for example, a 1080 px wide screen gives 1080 / 6.4 = 168.75, truncated to
        // 168 px high.
        if (adWidth == 0 || adHeight == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            adWidth = displayMetrics.widthPixels;
            adHeight = (int) (adWidth / 6.4f);
        }

        // Pixel sizes are divided by the screen density before they go into the slot; at density
        // 3.0, 1080 x 168 px becomes 360 x 56.
        float density = context.getResources().getDisplayMetrics().density;

        AdSlot adSlot = new AdSlot();
        adSlot.setAdId(spaceId);
        // The bidding token and the request URL both come from the custom extras bundle.
        adSlot.setToken(velmeraPlatformParams.getCustomExtraParameters().getString(VelmeraConfig.KEY.BIDING_TOKEN));
        adSlot.setVelmeRaRequestId(velmeraPlatformParams.getAdInfo().getRequestId());
        adSlot.setRequestUrl(getRequestUrl(velmeraPlatformParams.getCustomExtraParameters()));
        adSlot.setWidget(((int) (adWidth / density)));
        adSlot.setHeight(((int) (adHeight / density)));

        bannerAdapter.load(context, adSlot, new BannerAdListener() {
            @Override
            public void onAdClicked() {
                log("onAdClicked");
                listener.onAdViewClicked(null);
            }

            @Override
            public void onAdClose() {
                log("onAdClosed");
                // A close from the banner loader is reported to the listener as a collapse.
                listener.onAdViewCollapsed(null);
            }

            @Override
            public void onAdShow() {
                log("onAdExposed");

                listener.onAdViewShow(null);
            }

            @Override
            public void onBannerAdLoad() {
                try {
                    if (bannerAdapter != null) {
                        log("onAdLoadSucceed");
                        Bundle bundle = new Bundle();
                        // without a loaded model the revenue defaults to 1
                        bundle.putDouble("revenue", bannerAdapter.nativeModel == null ? 1 : bannerAdapter.nativeModel.price);
                        bundle.putString("currency", "CNY");
                        // The material wraps the banner's root view, or null when no view was
                        // built, together with the adapter itself.
                        listener.onAdViewLoaded(new VelmeraBannerMaterial.Builder(bannerAdapter.bannerView != null ? bannerAdapter.bannerView.rootView : null, bannerAdapter).build(), bundle);
                    }
                } catch (Exception e) {
                    // A failure while building the result is only logged, so the listener gets
                    // neither a loaded call nor a failed call in that case.
                    if (e.getMessage() != null) log(e.getMessage());
                }
            }

            @Override
            public void onError(int i, String s) {
                log("onAdLoadFailed errorCode=" + i + ",ErrorMessage=" + s);
                // The loader's error code and message are passed through unchanged.
                listener.onAdViewLoadFailed(null, new VelmeraAdapterError(i, s));
            }

            // A load error that has no code is reported as a collapse rather than as a load
            // failure.
            public void onLoadError(String s) {
                listener.onAdViewCollapsed(null);
            }
        });
    }

    @Override
    public void onBidingCallback(boolean isWinning, VelmeRaLossInfo velmeRaLossInfo) {
        // Nothing is reported without loss info, or before a load has created the adapter.
        if (velmeRaLossInfo == null || this.bannerAdapter == null) {
            return;
        }
        if (isWinning) {
            // On a win, the winning price goes straight to the loader.
            this.bannerAdapter.notifyWin(velmeRaLossInfo.winPrice);
        } else {
            // the loss is reported with a copy holding only the winning price
            VelmeRaLossInfo lossInfo = new VelmeRaLossInfo(velmeRaLossInfo.winPrice);
            AdLogReporter.reportWinNotify(false, this.bannerAdapter.getAdInfo(this.bannerAdapter.adSlot), lossInfo);
        }
    }
}
