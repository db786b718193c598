/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraBannerListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraBannerAdAdapter {
    void loadBannerAd(VelmeraPlatformParams params, Activity activity, VelmeraBannerListener listener);
}
