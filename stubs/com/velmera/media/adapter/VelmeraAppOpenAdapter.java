/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;

public interface VelmeraAppOpenAdapter {
    void loadAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener);

    void showAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener);
}
