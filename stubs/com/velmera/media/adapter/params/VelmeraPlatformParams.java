/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter.params;

import android.os.Bundle;

import com.velmera.media.VelmeraAdInfo;

import java.util.Map;

/** What the host hands an adapter for one load or show. */
public class VelmeraPlatformParams {
    private final String adUnitId;
    private final boolean biddingAd;
    private final Bundle customExtras;
    private final Map<String, Object> localExtras;
    private final VelmeraAdInfo adInfo;

    public VelmeraPlatformParams(String adUnitId, boolean biddingAd, Bundle customExtras,
                                 Map<String, Object> localExtras, VelmeraAdInfo adInfo) {
        this.adUnitId = adUnitId;
        this.biddingAd = biddingAd;
        this.customExtras = customExtras;
        this.localExtras = localExtras;
        this.adInfo = adInfo;
    }

    public String adUnitId() {
        return adUnitId;
    }

    public boolean isBiddingAd() {
        return biddingAd;
    }

    public Bundle getCustomExtraParameters() {
        return customExtras;
    }

    public Map<String, Object> getLocalExtraParameters() {
        return localExtras;
    }

    public VelmeraAdInfo getAdInfo() {
        return adInfo;
    }
}
