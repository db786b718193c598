package com.velmera.adx.hotfix;

import android.content.SharedPreferences;

/** The SDK's preferences, opened by init and named after the host package. */
public final class PrefsStore {

    /**
     * Null until init sets it; every method here that writes throws NullPointerException before
     * that.
     */
    public static volatile SharedPreferences prefs;

    private PrefsStore() {
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static void putString(String key, String value) {
        // apply() changes the in-memory values at once and writes to disk in the background.
        prefs.edit().putString(key, value).apply();
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
