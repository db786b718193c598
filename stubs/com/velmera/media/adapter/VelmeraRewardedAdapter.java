/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraRewardedAdapter {
    void loadRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener);

    void showRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener);
}
