/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.nativeAd;

import android.content.Context;
import android.widget.FrameLayout;

/** The host's container for a self-rendered native ad. */
public class VelmeraNativeAdView extends FrameLayout {
    public VelmeraNativeAdView(Context context) {
        super(context);
    }
}
