/*
 * Sets a view's height each time it is attached to a window: the screen width minus
 * Dips.asFloatPixels(86), times 0.562.
 */
package com.velmera.adx.hotfix;

import android.view.View;
import android.view.ViewGroup;

import com.velmera.adx.util.Dips;

public final class ViewHeightAdjuster implements View.OnAttachStateChangeListener {
    public final View view;

    public ViewHeightAdjuster(View view) {
        this.view = view;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        try {
            int screenW = Dips.screenWidthAsIntPx();
            // If asFloatPixels(86) returns 258 on a 1080 px wide screen, height is (int)(0.562 *
            // 822) = 461, since the cast truncates.
            int bannerHeight = (int)(0.562 * (screenW - Dips.asFloatPixels(86)));
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = bannerHeight;
            view.setLayoutParams(params);
        } catch (Exception e) {
            // Errors, such as a view with no layout params yet, are logged and the height is left
            // unchanged.
            AdLogger.warn(e);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // no-op
    }
}
