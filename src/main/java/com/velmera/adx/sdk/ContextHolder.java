package com.velmera.adx.sdk;

import android.content.Context;

/** The application context, set first thing by init. */
public final class ContextHolder {

    private static volatile Context globalAppContext;

    private ContextHolder() {
    }

    public static void init(Context context) {
        // A null context leaves the previous value unchanged.
        if (context != null) {
            // The application context is kept, so no Activity is held for the process lifetime.
            globalAppContext = context.getApplicationContext();
        }
    }

    public static Context getGlobalAppContext() {
        return globalAppContext;
    }
}
