package com.velmera.adx.util.immersionbar;

/**
 * Which system bars an immersive window hides.
 */
public enum BarHide {
    /** Shows both bars. */
    FLAG_SHOW_BAR
}
