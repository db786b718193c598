/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter.params;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velmera.media.VelmeraAdInfo;

/** Splash params: the countdown (ms or s) and the container the splash is shown in. */
public class VelmeraAppOpenPlatformParams extends VelmeraPlatformParams {
    private final int timeOut;
    private final ViewGroup viewGroup;

    public VelmeraAppOpenPlatformParams(String adUnitId, boolean biddingAd, Bundle customExtras,
                                        VelmeraAdInfo adInfo, int timeOut, ViewGroup viewGroup) {
        super(adUnitId, biddingAd, customExtras, null, adInfo);
        this.timeOut = timeOut;
        this.viewGroup = viewGroup;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public ViewGroup getAppOpenViewGroup() {
        return viewGroup;
    }
}
