package com.velmera.platform.limo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.ad.LMAdMediaView;
import com.velmera.adx.util.ResUtils;
import com.velmera.media.Logger;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.adapter.listener.VelmeraBannerListener;
import com.velmera.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.velmera.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;
import com.velmera.media.bannerAd.VelmeraBannerMaterial;
import com.velmera.media.nativeAd.VelmeraNativeAdView;
import com.velmera.media.nativeAd.VelmeraNativeMaterial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Banner, interstitial and native through their adapters against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class LMDisplayAdaptersTest {

    private StandInAdServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final Host host = new Host();

    /** The mediation host: records every callback in order. */
    static class Host implements VelmeraBannerListener, VelmeraInterstitialAdapterListener, VelmeraNativeAdAdapterListener {
        final List<String> events = new ArrayList<>();
        Bundle extra;
        VelmeraBannerMaterial banner;
        VelmeraNativeMaterial nativeAd;

        public void onAdViewLoaded(VelmeraBannerMaterial m, Bundle e) { banner = m; extra = e; events.add("loaded"); }
        public void onAdViewLoadFailed(VelmeraAdInfo a, VelmeraAdapterError e) { failed(e); }
        public void onAdViewShow(VelmeraAdInfo a) { events.add("show"); }
        public void onAdViewClicked(VelmeraAdInfo a) { events.add("click"); }
        public void onAdViewCollapsed(VelmeraAdInfo a) { events.add("close"); }
        public void onInterstitialAdLoaded(Bundle e, VelmeraAdInfo a) { extra = e; events.add("loaded"); }
        public void onInterstitialAdLoadFailed(VelmeraAdInfo a, VelmeraAdapterError e) { failed(e); }
        public void onInterstitialAdDisplayed(VelmeraAdInfo a) { events.add("show"); }
        public void onInterstitialAdClicked(VelmeraAdInfo a) { events.add("click"); }
        public void onInterstitialAdHidden(VelmeraAdInfo a) { events.add("close"); }
        public void onInterstitialAdDisplayFailed(VelmeraAdInfo a, VelmeraAdapterError e) { events.add("displayFailed"); }
        public void onNativeAdLoaded(VelmeraNativeMaterial m, Bundle e) { nativeAd = m; extra = e; events.add("loaded"); }
        public void onNativeAdLoadFailed(VelmeraAdInfo a, VelmeraAdapterError e) { failed(e); }

        void failed(VelmeraAdapterError e) {
            events.add("failed " + e.getCode() + " " + e.getMessage());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
        SdkTestEnv.init("app-1");
        // A resumed Activity's window has focus, as on a device.
        controller = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The image URL has its own query so that the image loader's memory cache, shared by the tests
    // in this process, never holds another test's media/ad.png.
    private String ad(String fields) {
        String b = server.baseUrl();
        return "{\"code\":0,\"ads\":[{\"title\":\"Green tea\",\"desc\":\"Fresh leaves\",\"price\":150,"
                + "\"target_url\":\"" + b + "lp.html\",\"imgs\":[{\"url\":\"" + b + "media/ad.png?display\"}],"
                + "\"imp_trackers\":[\"" + b + "imp\"],\"click_trackers\":[\"" + b + "clk\"]" + fields + "}]}";
    }

    private VelmeraPlatformParams params(Bundle extras) {
        extras.putString("request_url", server.baseUrl() + "api/adx/server");
        return new VelmeraPlatformParams("unit-1", false, extras, null,
                new VelmeraAdInfo(null, "unit-1", "", 0, 0, "", "", "", 0));
    }

    private int hits(String path) {
        return server.received(path).size();
    }

    /** Waits for the host to hear the event, then lets trackers in flight arrive. */
    private void await(String event) {
        SdkTestEnv.await(event, () -> host.events.contains(event));
    }

    /** Polls with the main clock moving (the exposure check runs every 120 ms). */
    private void awaitHits(String path, int n) throws InterruptedException {
        SdkTestEnv.await(path, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return hits(path) >= n;
        });
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, n, hits(path));
    }

    @Test
    public void bannerLoadsAtTheGivenSizeAndHitsItsTrackers() throws Exception {
        server.setAd(ad(""));
        Bundle extras = new Bundle();
        extras.putInt(VelmeraConfig.KEY.AD_WIDTH, 300);
        extras.putInt(VelmeraConfig.KEY.AD_HEIGHT, 50);
        LMBannerAdapter adapter = new LMBannerAdapter(new Logger());
        adapter.loadBannerAd(params(extras), activity, host);
        await("loaded");
        assertTrue(adapter.isReady());
        assertEquals(150.0, host.extra.getDouble("revenue"), 0);
        View view = host.banner.getBannerView();
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(50, view.getLayoutParams().height);

        activity.setContentView(view);
        awaitHits("/imp", 1);
        view.performClick();
        awaitHits("/clk", 1);
        assertNotNull("the click opens the landing page", shadowOf(activity.getApplication()).getNextStartedActivity());
        view.findViewById(ResUtils.getId(activity, "lm_banner_close")).performClick();
        assertEquals(Arrays.asList("loaded", "show", "click", "close"), host.events);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void bannerWithAnEmptyImageUrlTellsTheHostItsImageFailed() {
        server.setAd(ad("").replace(server.baseUrl() + "media/ad.png?display", ""));
        new LMBannerAdapter(new Logger()).loadBannerAd(params(new Bundle()), activity, host);
        SdkTestEnv.await("image failure", () -> host.events.size() == 2);
        assertEquals("loaded", host.events.get(0));
        assertTrue(host.events.get(1), host.events.get(1).startsWith("failed 6001 banner image failed"));
    }

    @Test
    public void interstitialIsShownClickedOnceWithinTheDebounceAndHidden() throws Exception {
        server.setAd(ad(",\"template_id\":\"2020\""));
        LMInterstitialAdapter adapter = new LMInterstitialAdapter(new Logger());
        adapter.loadInterstitialAd(params(new Bundle()), activity, host);
        await("loaded");
        assertTrue(adapter.isReady());
        adapter.showInterstitialAd(params(new Bundle()), activity, host);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        awaitHits("/imp", 1);

        View ad = dialog.findViewById(ResUtils.getId(activity, "lm_interstitial_click_area"));
        ad.performClick();
        ad.performClick();
        awaitHits("/clk", 1);
        assertEquals(Arrays.asList("loaded", "show", "click"), host.events);
        // Past the debounce a click counts again, but its tracker is fired only once per ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ad.performClick();
        awaitHits("/clk", 1);

        dialog.findViewById(ResUtils.getId(activity, "lm_interstitial_close")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "show", "click", "click", "close"), host.events);
    }

    @Test
    public void interstitialShownBeforeItLoadsFailsItsDisplayAndItsVideoIsMarkedPlaying() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        server.setAd(ad(",\"video\":{\"video_url\":\"" + server.baseUrl() + "media/ad.png\",\"duration\":4}"));
        LMInterstitialAdapter adapter = new LMInterstitialAdapter(new Logger());
        adapter.loadInterstitialAd(params(new Bundle()), activity, host);
        adapter.showInterstitialAd(params(new Bundle()), activity, host);
        assertEquals(Arrays.asList("displayFailed"), host.events);
        await("loaded");
        adapter.showInterstitialAd(params(new Bundle()), activity, host);
        LMAdMediaView media = adapter.interstitialAd.adView.mediaView;
        SdkTestEnv.await("the video playing", () -> media.playing);
    }

    @Test
    public void nativeMaterialCarriesTheAdAndReportsOneImpressionAndCloseReleases() throws Exception {
        server.setAd(ad(",\"advertiser_name\":\"Tea Co\""));
        LMUnifiedNativeAdapter adapter = new LMUnifiedNativeAdapter(new Logger());
        adapter.loadNativeAd(params(new Bundle()), activity, host);
        await("loaded");
        VelmeraNativeMaterial m = host.nativeAd;
        assertEquals("Green tea", m.getTitle());
        assertEquals("Fresh leaves", m.getDescriptionText());
        assertEquals(server.baseUrl() + "media/ad.png?display", m.getMainImageUrl());
        assertEquals("Tea Co", m.getAdFrom());
        assertNotNull(m.getAdLogoBitmap());
        assertEquals(150.0, host.extra.getDouble("revenue"), 0);

        m.setEventListener(new VelmeraNativeMaterial.NativeEventListener() {
            public void onImpression(VelmeraNativeAdView v, VelmeraAdInfo a) { host.events.add("show"); }
            public void onNativeAdClick(VelmeraNativeAdView v, VelmeraAdInfo a) { host.events.add("click"); }
            public void onAdClose(VelmeraNativeAdView v) { host.events.add("close"); }
        });
        VelmeraNativeAdView adView = new VelmeraNativeAdView(activity);
        ViewGroup container = (ViewGroup) m.getAdContainerView();
        View close = new View(activity);
        container.addView(close, new FrameLayout.LayoutParams(20, 20));
        adView.addView(container, new FrameLayout.LayoutParams(300, 200));
        m.getAdNativeBinding().bind(m, adView, null, close);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("not visible yet", 0, hits("/imp"));
        controller.windowFocusChanged(false);
        activity.setContentView(adView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("window without focus", 0, hits("/imp"));
        controller.windowFocusChanged(true);
        awaitHits("/imp", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded", "show"), host.events);

        container.performClick();
        awaitHits("/clk", 1);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        container.performClick();
        assertEquals(Arrays.asList("loaded", "show", "click", "close"), host.events);
    }

    @Test
    public void anEmptyAdsAnswerFailsEachLoad() {
        server.setAd("{\"code\":0,\"ads\":[]}");
        new LMBannerAdapter(new Logger()).loadBannerAd(params(new Bundle()), activity, host);
        SdkTestEnv.await("banner", () -> host.events.size() == 1);
        new LMInterstitialAdapter(new Logger()).loadInterstitialAd(params(new Bundle()), activity, host);
        SdkTestEnv.await("interstitial", () -> host.events.size() == 2);
        new LMUnifiedNativeAdapter(new Logger()).loadNativeAd(params(new Bundle()), activity, host);
        SdkTestEnv.await("native", () -> host.events.size() == 3);
        String failed = "failed 3002 广告数据为空";
        assertEquals(Arrays.asList(failed, failed, failed), host.events);
    }
}
