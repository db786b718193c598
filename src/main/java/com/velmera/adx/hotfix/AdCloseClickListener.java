/*
 * Click listener for an ad's close control: on tap it releases its NativeAdInteraction owner, then
 * tells the owner's event listener and, when one is set, its click listener that the ad closed.
 */
package com.velmera.adx.hotfix;

import android.view.View;

public final class AdCloseClickListener implements View.OnClickListener {
    public final NativeAdInteraction owner;

    public AdCloseClickListener(NativeAdInteraction owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.release();
        owner.adEventListener.onAdClose();
        AdInteractionListener adInteractionListener = owner.clickListener;
        if (adInteractionListener != null) {
            adInteractionListener.onAdClose();
        }
    }
}
