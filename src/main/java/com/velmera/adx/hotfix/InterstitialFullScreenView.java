package com.velmera.adx.hotfix;

import android.content.Context;
import android.view.View;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.ResUtils;

/**
 * Full-screen interstitial (template 2020): the media fills the screen and the whole view is
 * the click target.
 */
public final class InterstitialFullScreenView extends InterstitialAdView {

    public InterstitialFullScreenView(Context context, AdSlot adSlot, AxNativeModel model) {
        super(context, adSlot, model);
    }

    @Override
    public View createContentView() {
        // Inflated with no parent. The layout must contain the ids that
        // InterstitialAdView.initView looks up.
        return ResUtils.inflate(mContext, "lm_view_interstitial_full_screen", null);
    }
}
