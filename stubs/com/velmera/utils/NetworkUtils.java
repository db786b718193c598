/* Stand-in for the maker's utility library (not served by any registry): only what the SDK calls. */
package com.velmera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velmera.sdk.VelmeraSdkConfiguration;

public final class NetworkUtils {
    public enum NetworkType {
        NETWORK_WIFI, NETWORK_ETHERNET, NETWORK_MOBILE, NETWORK_UNKNOWN, NETWORK_NO
    }

    private NetworkUtils() {
    }

    /** The active network's kind, read from ConnectivityManager. */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        Context ctx = VelmeraSdkConfiguration.getApplication();
        ConnectivityManager cm = ctx == null ? null : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
