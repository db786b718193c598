/*
 * Callbacks for an interstitial's display: shown, clicked, closed, or failed with an error
 * message.
 */
package com.velmera.adx.hotfix;

import android.view.View;

import com.velmera.adx.enums.ADType;

public interface InterstitialShowListener {

    void onAdShow(View adView, ADType adType);


    void onAdClicked(View adView, ADType adType);


    void onAdClose();


    void onAdShowError(String errorInfo);
}
