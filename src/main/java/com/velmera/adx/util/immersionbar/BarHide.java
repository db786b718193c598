package com.velmera.adx.util.immersionbar;

/**
 * Which system bars an immersive window hides.
 */
public enum BarHide {
    /** Shows both bars. */
    FLAG_SHOW_BAR,
    /** Hides the status bar. */
    FLAG_HIDE_STATUS_BAR,
    /** Hides the navigation bar. */
    FLAG_HIDE_NAVIGATION_BAR,
    /** Hides both bars. */
    FLAG_HIDE_BAR
}
