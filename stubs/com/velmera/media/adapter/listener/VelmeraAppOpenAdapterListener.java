/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter.listener;

import android.os.Bundle;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;

public interface VelmeraAppOpenAdapterListener {
    void onAppOpenAdLoaded(Bundle extra, VelmeraAdInfo ad);

    void onAppOpenAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error);

    void onAppOpenAdDisplayed(VelmeraAdInfo ad);

    void onAppOpenAdClicked(VelmeraAdInfo ad);

    void onAppOpenAdHidden(VelmeraAdInfo ad);

    void onAppOpenAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error);
}
