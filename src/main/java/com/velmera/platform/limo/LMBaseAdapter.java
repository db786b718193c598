/*
 * Shared base for the banner, interstitial and reward adapters that resolves an application
 * Context and reads typed values from the custom extras Bundle. containsKey is the common guard,
 * getBoolean coerces loosely typed values, getMutedOrNull combines the two so an absent mute
 * setting stays distinct from false, and getRequestUrl reads the request URL.
 */
package com.velmera.platform.limo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.velmera.media.VelmeraConfig;
import com.velmera.media.Logger;
import com.velmera.media.adapter.VelmeraAdapterBase;

public class LMBaseAdapter extends VelmeraAdapterBase {

    /**
     * These three fields are written by loadInterstitialAd and are not set by the banner or reward
     * loads.
     */
    public Context mContext;
    public String mSpaceId;
    public boolean isBidding;
    public static String getRequestUrl(Bundle bundle) {
        if (bundle != null) {
            return bundle.getString("request_url");
        }
        return null;
    }

    public LMBaseAdapter(Logger logger) {
        super(logger);
    }

    public Context getContext(Activity activity) {
        // Uses the activity's application context, or the inherited getApplicationContext when the
        // activity is null.
        return activity != null ? activity.getApplicationContext() : getApplicationContext();
    }

    public static boolean getBoolean(
            @SuppressWarnings("SameParameterValue") final String key,
            boolean defaultValue,
            final Bundle extras) {
        // Accepts a Boolean, any Number (non-zero is true after truncation to int, so 0.5 reads as
        // false) and the strings true or 1 in any case; other types, including a stored null,
        // yield defaultValue.
        if (containsKey(key, extras)) {
            Object value = extras.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }

            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }

            if (value instanceof String) {
                String stringValue = (String) value;
                return stringValue.equalsIgnoreCase("true") || stringValue.equalsIgnoreCase("1");
            }
        }

        return defaultValue;
    }

    public static Boolean getMutedOrNull(Bundle load) {
        final String key = VelmeraConfig.KEY.IS_MUTED;

        // Returns null when the key is absent, so callers can leave the slot's own mute default
        // untouched.
        if (containsKey(key, load)) {
            return getBoolean(VelmeraConfig.KEY.IS_MUTED, false, load);
        }
        return null;
    }

    public static boolean containsKey(
            final String key, final Bundle bundle) {
        // An empty key or a null bundle gives false instead of throwing.
        return !TextUtils.isEmpty(key) && bundle != null && bundle.containsKey(key);
    }
}
