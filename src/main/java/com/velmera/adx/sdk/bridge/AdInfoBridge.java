package com.velmera.adx.sdk.bridge;

import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;

/** Builds the host's ad info from what the SDK knows of an ad. */
public final class AdInfoBridge {

    private AdInfoBridge() {
    }

    public static VelmeraAdInfo create(VelmeraAdFormat format, String adUnitId, String requestId, double price,
                                       double originPrice, String positionId, String platform, String currency,
                                       long adCreateTime) {
        // The argument order must match the VelmeraAdInfo constructor. price and originPrice are
        // both doubles, so swapping them still compiles.
        return new VelmeraAdInfo(format, adUnitId, requestId, price, originPrice, positionId, platform, currency,
                adCreateTime);
    }

    public static double getOriginPrice(VelmeraAdInfo adInfo) {
        // adInfo must not be null.
        return adInfo.getOriginPrice();
    }
}
