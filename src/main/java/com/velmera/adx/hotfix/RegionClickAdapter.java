package com.velmera.adx.hotfix;

import com.velmera.adx.view.RegionClickView;

/**
 * Passes the region view's taps and swipes on to the interaction listener, together with the view.
 */
public final class RegionClickAdapter implements RegionClickView.RegionClickListener {
    /**
     * May be null; taps and swipes are then dropped.
     */
    public final InterceptListener listener;
    public final RegionClickView view;

    public RegionClickAdapter(InterceptListener listener, RegionClickView view) {
        this.listener = listener;
        this.view = view;
    }

    /**
     * A tap arrives as (0, 0, 0); a swipe as its offsets and direction.
     */
    @Override
    public void onRegionClick(int xOff, int yOff, int sld) {
        if (listener != null) {
            listener.onInteraction(view, xOff, yOff, sld);
        }
    }
}
