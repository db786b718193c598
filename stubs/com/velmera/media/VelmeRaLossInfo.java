/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

/** The auction result the host hands to onBidingCallback. */
public class VelmeRaLossInfo {
    public double winPrice;
    public VelmeRaPlatform winPlatform;
    public int lossReason;

    public VelmeRaLossInfo(double winPrice) {
        this.winPrice = winPrice;
    }
}
