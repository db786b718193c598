/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter;

import android.app.Activity;

import com.velmera.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraNativeAdAdapter {
    void loadNativeAd(VelmeraPlatformParams params, Activity activity, VelmeraNativeAdAdapterListener listener);
}
