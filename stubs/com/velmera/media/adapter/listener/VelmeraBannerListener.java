/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter.listener;

import android.os.Bundle;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;

public interface VelmeraBannerListener {
    void onAdViewLoaded(VelmeraBannerMaterial material, Bundle extra);

    void onAdViewLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error);

    void onAdViewShow(VelmeraAdInfo ad);

    void onAdViewClicked(VelmeraAdInfo ad);

    void onAdViewCollapsed(VelmeraAdInfo ad);
}
