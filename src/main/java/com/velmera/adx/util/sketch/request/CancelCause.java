package com.velmera.adx.util.sketch.request;

/** Why a display was dropped before it finished. */
public enum CancelCause {
    /** The view was asked to show another image meanwhile. */
    REPLACED
}
