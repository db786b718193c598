/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraInterstitialAdapter {
    void loadInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener);

    void showInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener);
}
