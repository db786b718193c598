package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * System bar sizes of an Activity, read once when built.
 */
public final class SystemBarSizes {
    public final int navigationBarHeight;
    public final int navigationBarWidth;
    private final boolean inPortrait;
    private final float smallestWidthDp;

    /**
     * Orientation and smallest width are read only here, so after a rotation a new instance is
     * needed to get current values.
     */
    public SystemBarSizes(Activity activity) {
        Resources res = activity.getResources();
        inPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        smallestWidthDp = res.getConfiguration().smallestScreenWidthDp;
        // In landscape the height is read from the landscape dimension name.
        navigationBarHeight = getDimenByName(activity, inPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
        navigationBarWidth = getDimenByName(activity, "navigation_bar_width");
    }

    /**
     * The navigation bar sits at the bottom in portrait and on tablets (smallest width 600 dp or
     * more); on phones in landscape it sits at the side.
     */
    public boolean isNavigationAtBottom() {
        // For example, smallest width 411 dp in landscape gives false, while 600 dp gives true in
        // either orientation.
        return smallestWidthDp >= 600 || inPortrait;
    }

    /**
     * A system ("android" package) dimension in pixels, 0 when the system has none by that name.
     */
    public static int getDimenByName(Context context, String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which yields 0 here.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
