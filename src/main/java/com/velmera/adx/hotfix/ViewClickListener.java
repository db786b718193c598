/*
 * Click listener that forwards every click on its view to the NativeAdInteraction with the fixed
 * arguments 1, 0, 0, 0.
 */
package com.velmera.adx.hotfix;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public ViewClickListener(NativeAdInteraction nativeAdInteraction) {
        interaction = nativeAdInteraction;
    }

    public final NativeAdInteraction interaction;

    @Override
    public final void onClick(View view) {
        interaction.handleClick(view, 1, 0, 0, 0);
    }
}
