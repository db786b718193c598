/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter.listener;

import android.os.Bundle;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.nativeAd.VelmeraNativeMaterial;

public interface VelmeraNativeAdAdapterListener {
    void onNativeAdLoaded(VelmeraNativeMaterial material, Bundle extra);

    void onNativeAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error);
}
