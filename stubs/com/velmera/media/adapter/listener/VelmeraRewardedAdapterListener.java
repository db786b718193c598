/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter.listener;

import android.os.Bundle;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;

public interface VelmeraRewardedAdapterListener {
    void onRewardedAdLoaded(Bundle extra, VelmeraAdInfo ad);

    void onRewardedAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error);

    void onRewardedAdDisplayed(VelmeraAdInfo ad);

    void onRewardedAdClicked(VelmeraAdInfo ad);

    void onRewardedAdHidden(VelmeraAdInfo ad);

    void onRewardedAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error);

    void onUserRewarded(VelmeraAdInfo ad);
}
