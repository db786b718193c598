package com.velmera.platform.limo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.AxInitConfig;
import com.velmera.adx.util.ResUtils;
import com.velmera.common.device.CommonCustomController;
import com.velmera.media.Logger;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.VelmeraConfig;
import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Splash ads through LMSplashAdapter against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LMSplashAdapterTest {

    private StandInAdServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final VelmeraAppOpenAdapterListener listener = new VelmeraAppOpenAdapterListener() {
        public void onAppOpenAdLoaded(Bundle extra, VelmeraAdInfo ad) {
            events.add("loaded " + (long) extra.getDouble("revenue") + " " + extra.getString("currency"));
        }

        public void onAppOpenAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
            events.add("loadFailed " + error.getCode());
        }

        public void onAppOpenAdDisplayed(VelmeraAdInfo ad) {
            events.add("displayed");
        }

        public void onAppOpenAdClicked(VelmeraAdInfo ad) {
            events.add("clicked");
        }

        public void onAppOpenAdHidden(VelmeraAdInfo ad) {
            events.add("hidden");
        }

        public void onAppOpenAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
            events.add("displayFailed " + error.getCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
        SdkTestEnv.init("splash-test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String ad(long price, String extra) {
        String base = server.baseUrl();
        return "{\"code\":0,\"ads\":[{\"template_id\":\"1020\",\"price\":" + price + ",\"title\":\"t\"" + extra
                + ",\"imgs\":[{\"url\":\"" + base + "media/none.png\"}],\"target_url\":\"" + base + "lp.html\""
                + ",\"imp_trackers\":[\"" + base + "imp?p=" + price + "\"],\"click_trackers\":[\"" + base + "clk\"]}]}";
    }

    private VelmeraAppOpenPlatformParams params(String token) {
        Bundle extras = new Bundle();
        extras.putString("request_url", server.baseUrl() + "api/adx/server");
        extras.putString(VelmeraConfig.KEY.BIDING_TOKEN, token);
        return new VelmeraAppOpenPlatformParams("splash-unit", token != null, extras,
                new VelmeraAdInfo(null, "splash-unit", "", 0, 0, "", "", "", 0), 5000, container);
    }

    private LMSplashAdapter load(String token) {
        LMSplashAdapter adapter = new LMSplashAdapter(new Logger());
        int before = events.size();
        adapter.loadAppOpenAd(params(token), activity, listener);
        SdkTestEnv.await("a load result", () -> events.size() > before);
        return adapter;
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    private void await(String event) {
        SdkTestEnv.await(event, () -> events.contains(event));
    }

    private void awaitRequest(String path) {
        SdkTestEnv.await("a request to " + path, () -> !server.received(path).isEmpty());
    }

    private View view(String id) {
        return container.findViewById(ResUtils.getId(activity, id));
    }

    @Test
    public void loadsShowsCountsTheImpressionAndTheClickThenHides() {
        server.setAd(ad(100, ",\"full_click_list\":[0,0,100,100]"));
        // The host supplies the IMEI itself; everything else as by default.
        AxInitConfig config = AxAdSdk.getInstance().getAxInitConfig();
        CommonCustomController defaults = config.getCommonCustomController();
        config.commonCustomController = (CommonCustomController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CommonCustomController.class}, (proxy, m, args) -> m.getName().equals("isCanUsePhoneState")
                        ? Boolean.FALSE : m.getName().equals("getDevImei") ? "861234567890123" : m.invoke(defaults, args));
        LMSplashAdapter adapter = load(null);
        assertEquals("loaded 100 CNY", last());
        assertTrue(adapter.isReady());
        String request = server.received(StandInAdServer.AD_PATH).get(0).body;
        assertTrue(request, request.contains("\"ad_format\":1"));
        assertTrue(request, request.contains("\"imei\":\"861234567890123\",\"Imei_md5\":\"ee7312e93d57adefe4b880dcf13ab6b5\""));

        adapter.showAppOpenAd(params(null), activity, listener);
        await("displayed");
        awaitRequest("/imp");
        View root = view("lm_root_view");
        assertNotNull(root);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        await("hidden");
        awaitRequest("/clk");
        assertTrue(events.toString(), events.indexOf("clicked") < events.indexOf("hidden"));
    }

    @Test
    public void skipHidesOnceAndFailuresAreReported() {
        server.setAd(ad(100, ""));
        LMSplashAdapter adapter = load(null);
        adapter.showAppOpenAd(params(null), activity, listener);
        await("displayed");
        view("view_splash_full_view_group_timing").performClick();
        assertEquals("hidden", last());
        assertEquals(1, events.stream().filter("hidden"::equals).count());
        assertTrue(server.received("/clk").isEmpty());

        server.failPath(StandInAdServer.AD_PATH, 500);
        load(null);
        assertEquals("loadFailed 3002", last());
        new LMSplashAdapter(new Logger()).showAppOpenAd(params(null), activity, listener);
        assertEquals("displayFailed 1003001", last());
    }

    @Test
    public void tokenLessLoadTakesTheBestPricedPooledAd() {
        server.setAd(ad(100, ""));
        load(null);
        server.setAd(ad(50, ""));
        assertEquals("pooled ad is dearer", "loaded 100 CNY", (load(null) != null ? last() : ""));
        assertEquals("a bid token skips the pool", "loaded 50 CNY", (load("bid-token") != null ? last() : ""));
        server.setAd(ad(300, ""));
        assertEquals("loaded 300 CNY", (load(null) != null ? last() : ""));
    }

    @Test
    public void bidResultsAndDestroyAreLogged() {
        server.setAd(ad(100, ""));
        LMSplashAdapter adapter = load("bid-token");
        adapter.showAppOpenAd(params(null), activity, listener);
        await("displayed");
        adapter.onBidingCallback(true, new VelmeRaLossInfo(120));
        adapter.onBidingCallback(false, new VelmeRaLossInfo(130));
        adapter.destroy();
        assertEquals(0, container.getChildCount());
        SdkTestEnv.await("ad_destroy", () -> SdkTestEnv.reportedLog(server, "ad_destroy"));
        List<String> bids = new ArrayList<>();
        for (JsonObject log : SdkTestEnv.reportedLogs(server)) {
            if (log.get("event").getAsString().equals("win_notify")) {
                bids.add(log.get("status").getAsInt() + " " + log.getAsJsonObject("extra").get("winPrice").getAsDouble());
            }
        }
        assertEquals(Arrays.asList("1 120.0", "0 130.0"), bids);
    }

    @Test
    public void autoJumpClicksOnceWithinTheInterval() {
        server.setAd(ad(100, ",\"at_j_s\":2000"));
        LMSplashAdapter adapter = load(null);
        adapter.showAppOpenAd(params(null), activity, listener);
        await("displayed");
        assertFalse(events.contains("clicked"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("clicked");
        awaitRequest("/clk");
        server.clearReceived();

        events.clear();
        LMSplashAdapter again = load("bid-token");
        again.showAppOpenAd(params(null), activity, listener);
        await("displayed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("a second auto jump within the interval", events.contains("clicked"));
    }
}
