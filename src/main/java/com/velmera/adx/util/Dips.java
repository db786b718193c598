package com.velmera.adx.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velmera.adx.sdk.ContextHolder;

/** Unit conversions on the app's display metrics (the system's before init). */
public final class Dips {

    private Dips() {
    }

    private static DisplayMetrics metrics() {
        Context context = ContextHolder.getGlobalAppContext();
        // Before the app context is set, sizes come from the system's metrics, which may differ
        // from the app's.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /** For example 10 dp at density 3 gives 30 px. */
    public static int dipsToIntPixels(float dips) {
        return Math.round(asFloatPixels(dips));
    }

    public static float asFloatPixels(float dips) {
        return dips * metrics().density;
    }

    /**
     * scaledDensity includes the user's font scale: 14 sp at density 3 and font scale 1.15 gives
     * round(48.3) = 48 px.
     */
    @SuppressWarnings("deprecation")
    public static int spToPx(float sp) {
        return Math.round(sp * metrics().scaledDensity);
    }

    public static int screenWidthAsIntPx() {
        return metrics().widthPixels;
    }

    public static int screenHeightAsIntPx() {
        return metrics().heightPixels;
    }
}
