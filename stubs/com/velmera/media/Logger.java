/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void dInner(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void iInner(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
