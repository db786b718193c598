/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.adapter;

import android.content.Context;

import com.velmera.media.Logger;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.sdk.VelmeraSdkConfiguration;

/** The base the host's adapters extend; nothing is abstract. */
public class VelmeraAdapterBase {
    public VelmeraAdapterBase(Logger logger) {
    }

    public void log(String msg) {
        Logger.dInner(getClass().getSimpleName(), msg);
    }

    public Context getApplicationContext() {
        return VelmeraSdkConfiguration.getApplication();
    }

    public void onBidingCallback(boolean win, VelmeRaLossInfo lossInfo) {
        log("onBidingCallback win=" + win);
    }

    public boolean isReady() {
        return false;
    }

    public void destroy() {
    }
}
