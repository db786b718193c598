/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter.listener;

import android.os.Bundle;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;

public interface VelmeraInterstitialAdapterListener {
    void onInterstitialAdLoaded(Bundle extra, VelmeraAdInfo ad);

    void onInterstitialAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error);

    void onInterstitialAdDisplayed(VelmeraAdInfo ad);

    void onInterstitialAdClicked(VelmeraAdInfo ad);

    void onInterstitialAdHidden(VelmeraAdInfo ad);

    void onInterstitialAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error);
}
