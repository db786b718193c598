/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.bannerAd;

import android.view.View;

/** A loaded banner: the view the host attaches. */
public class VelmeraBannerMaterial {
    private final View bannerView;

    private VelmeraBannerMaterial(View bannerView) {
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }

    public static class Builder {
        private final View bannerView;

        public Builder(View bannerView, Object adapter) {
            this.bannerView = bannerView;
        }

        public VelmeraBannerMaterial build() {
            return new VelmeraBannerMaterial(bannerView);
        }
    }
}
