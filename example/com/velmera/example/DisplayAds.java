package com.velmera.example;

import static com.velmera.example.ExampleHost.print;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.adx.hotfix.AdConstants;
import com.velmera.media.Logger;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.adapter.listener.VelmeraBannerListener;
import com.velmera.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.velmera.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;
import com.velmera.media.nativeAd.VelmeraNativeAdView;
import com.velmera.media.nativeAd.VelmeraNativeMaterial;
import com.velmera.platform.limo.LMBannerAdapter;
import com.velmera.platform.limo.LMInterstitialAdapter;
import com.velmera.platform.limo.LMUnifiedNativeAdapter;

/**
 * The host's part for banner, interstitial and native ads: load through the adapter, then attach
 * the banner's view, show the interstitial on the Activity, or lay out the native material and
 * call its binding. Every callback is printed; shown ends the run once the ad is on screen.
 */
final class DisplayAds {

    /**
     * Set by the shown, displayed or impression callback and also by every failure, so the host's
     * wait ends either way. It is volatile because the host reads it in its polling loop.
     */
    static volatile boolean shown;

    private DisplayAds() {
    }

    static VelmeraPlatformParams params() {
        Bundle extras = new Bundle();
        extras.putString("request_url", AdConstants.SERVER_BASE_URL + "api/adx/server");
        return new VelmeraPlatformParams("example-unit", false, extras, null,
                new VelmeraAdInfo(null, "example-unit", "", 0, 0, "", "", "", 0));
    }

    /**
     * Also sets shown, so a failed load stops the host's wait instead of letting it run out.
     */
    static void failed(String format, VelmeraAdapterError e) {
        print(format + " failed: " + e.getCode() + " " + e.getMessage());
        shown = true;
    }

    static void banner(Activity activity) {
        new LMBannerAdapter(new Logger()).loadBannerAd(params(), activity, new VelmeraBannerListener() {
            public void onAdViewLoaded(VelmeraBannerMaterial material, Bundle extra) {
                print("banner loaded, revenue " + extra.getDouble("revenue"));
                // The banner's view replaces the Activity's whole content.
                activity.setContentView(material.getBannerView());
            }

            public void onAdViewLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                failed("banner", error);
            }

            public void onAdViewShow(VelmeraAdInfo ad) {
                print("banner shown");
                shown = true;
            }

            public void onAdViewClicked(VelmeraAdInfo ad) {
                print("banner clicked");
            }

            public void onAdViewCollapsed(VelmeraAdInfo ad) {
                print("banner closed");
            }
        });
    }

    static void interstitial(Activity activity) {
        LMInterstitialAdapter adapter = new LMInterstitialAdapter(new Logger());
        adapter.loadInterstitialAd(params(), activity, new VelmeraInterstitialAdapterListener() {
            public void onInterstitialAdLoaded(Bundle extra, VelmeraAdInfo ad) {
                print("interstitial loaded, revenue " + extra.getDouble("revenue"));
                // Show is called from the loaded callback and passes this same listener, so the
                // display callbacks come back here. params() builds new params for the show.
                adapter.showInterstitialAd(params(), activity, this);
            }

            public void onInterstitialAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                failed("interstitial", error);
            }

            public void onInterstitialAdDisplayed(VelmeraAdInfo ad) {
                print("interstitial displayed");
                shown = true;
            }

            public void onInterstitialAdClicked(VelmeraAdInfo ad) {
                print("interstitial clicked");
            }

            public void onInterstitialAdHidden(VelmeraAdInfo ad) {
                print("interstitial hidden");
            }

            public void onInterstitialAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                failed("interstitial display", error);
            }
        });
    }

    static void nativeAd(Activity activity) {
        new LMUnifiedNativeAdapter(new Logger()).loadNativeAd(params(), activity, new VelmeraNativeAdAdapterListener() {
            public void onNativeAdLoaded(VelmeraNativeMaterial m, Bundle extra) {
                print("native loaded: " + m.getTitle() + " / " + m.getDescriptionText() + " / " + m.getMainImageUrl()
                        + " / from " + m.getAdFrom() + ", revenue " + extra.getDouble("revenue"));
                // Set before binding and before the view goes on screen, so an impression raised
                // by either has a receiver.
                m.setEventListener(new VelmeraNativeMaterial.NativeEventListener() {
                    public void onImpression(VelmeraNativeAdView view, VelmeraAdInfo info) {
                        print("native impression");
                        shown = true;
                    }

                    public void onNativeAdClick(VelmeraNativeAdView view, VelmeraAdInfo info) {
                        print("native clicked");
                    }

                    public void onAdClose(VelmeraNativeAdView view) {
                        print("native closed");
                    }
                });
                LinearLayout column = new LinearLayout(activity);
                column.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(activity);
                title.setText(m.getTitle());
                column.addView(title);
                // The logo is always added; the media view only when the material has one.
                column.addView(m.getLogoView());
                if (m.getMediaView() != null) {
                    column.addView(m.getMediaView());
                }
                TextView close = new TextView(activity);
                close.setText("X");
                column.addView(close);
                // The column goes inside the material's container, and the container goes inside
                // adView. bind then gets adView, with the "X" text as the close view.
                VelmeraNativeAdView adView = new VelmeraNativeAdView(activity);
                ((ViewGroup) m.getAdContainerView()).addView(column);
                adView.addView(m.getAdContainerView());
                m.getAdNativeBinding().bind(m, adView, null, close);
                // adView, not the container, becomes the content, since adView is the view passed
                // to bind.
                activity.setContentView(adView);
            }

            public void onNativeAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                failed("native", error);
            }
        });
    }
}
