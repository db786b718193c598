package com.velmera.adx.hotfix;

import static com.velmera.adx.SdkTestEnv.await;
import static com.velmera.adx.SdkTestEnv.reportedLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.activity.WebViewActivity;
import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.model.AxNativeModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a click on an ad opens, through AdClickHandler.judgeAdClick. */
@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {
    private static final String LAND = "https://land.example/page";
    private StandInAdServer server;
    private ActivityController<Activity> host;
    private Activity activity;
    private ShadowPackageManager packages;
    /**
     * Counts across tests, so each parsed ad gets its own request id (req-1, req-2, ...).
     */
    private static int requests;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
        server.setConfig("{\"code\":200,\"data\":{\"wxAppId\":\"wx-host\",\"reportURL\":\""
                + server.baseUrl() + "api/adx/reportLog\"}}");
        SdkTestEnv.init("app-1");
        // Waits for the config to load, since the mini-program test expects "wx-host" as the
        // launching app id.
        await("config", () -> "wx-host".equals(LimoConfigManager.getInstance().getConfig().getWxAppId()));
        // setup() leaves the host resumed, which the deep-link tests need before they pause and
        // restart it.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        packages = shadowOf(activity.getPackageManager());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Parses the ad JSON as the loader does and clicks it as AdInteractionController does. */
    private boolean click(String adJson) throws Exception {
        // Builds the ad from JSON, so each test states only the fields it needs.
        AxNativeModel ad = new AxNativeModel("req-" + (++requests), AdFormatEnum.SPLASH, "unit-1",
                new JSONObject(adJson));
        AdInteractionController controller = new AdInteractionController(activity, ad);
        // The click is reported before judgeAdClick runs, in the same order the controller uses.
        controller.reportClick(ad.clickUrls, null);
        boolean deep = AdClickHandler.judgeAdClick(ad, activity, new DeepTrackingClickCallback(controller, null));
        // Starts and logs posted to the main looper run here, so callers can assert right after
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        return deep;
    }

    /**
     * Each call removes the intent it returns, so null means nothing else was started.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers an activity that resolves intents with this action, this category and, if given,
     * this scheme.
     */
    private void installHandler(String pkg, String action, String scheme, String category) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        try {
            packages.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void landingAdOpensTheBrowserOrTheInAppWebView() throws Exception {
        // With is_outside_for_web the landing page goes to the browser. Without it the in-app
        // WebViewActivity loads it.
        assertFalse(click("{\"target_type\":1,\"target_url\":\"" + LAND + "\",\"is_outside_for_web\":true}"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LAND, browser.getDataString());

        click("{\"target_type\":1,\"target_url\":\"" + LAND + "\"}");
        Intent inApp = nextStarted();
        assertEquals(WebViewActivity.class.getName(), inApp.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, inApp).setup().get();
        assertEquals(LAND, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void deepLinkOpensTheInstalledAppThenLogsAndFiresDeepTrackers() throws Exception {
        installHandler("com.shop.app", Intent.ACTION_VIEW, "shop", Intent.CATEGORY_DEFAULT);
        // The launchType asserted below is the value this click logs with this brand and dp_method
        // 1.
        ShadowBuild.setBrand("HONOR");
        String tracker = server.baseUrl() + "track/deep";
        assertTrue(click("{\"target_type\":2,\"target_url\":\"" + LAND + "\",\"deep\":{\"deep_url\":"
                + "\"shop://item/7\",\"dp_method\":1,\"replace_bundle\":\"com.host\",\"deep_trackers\":[\""
                + tracker + "\"]}}"));
        Intent launched = nextStarted();
        assertEquals("shop://item/7", launched.getDataString());
        assertEquals("com.shop.app", launched.getPackage());
        // replace_bundle reaches the opened app as the referrer, in the form of an android-app
        // URI.
        assertEquals(Uri.parse("android-app://com.host"), launched.getParcelableExtra(Intent.EXTRA_REFERRER));
        // Only the app opens, and no landing page follows a jump that was made.
        assertNull(nextStarted());
        JsonObject start = await("ad_deep_start", () -> reportedLog(server, "ad_deep_start"));
        assertEquals("r3|r5", start.getAsJsonObject("extra").get("launchType").getAsString());
        // ad_deep is not logged yet. It waits until the user is seen leaving and coming back.
        assertNull(reportedLog(server, "ad_deep"));

        // The user leaves for the app and comes back: the jump counts as made.
        host.pause().stop();
        // The 30 ms spent away sets the lower bound checked on stayTime.
        Thread.sleep(30);
        host.restart().resume();
        JsonObject deep = await("ad_deep", () -> reportedLog(server, "ad_deep"));
        assertTrue(deep.getAsJsonObject("extra").get("stayTime").getAsLong() >= 30);
        await("deep tracker", () -> !server.received("/track/deep").isEmpty());
        assertNull(reportedLog(server, "ad_deep_fail"));
    }

    @Test
    public void deepLinkSchemeOutsideTheAllowListFallsBackToTheLandingPage() throws Exception {
        installHandler("com.market", Intent.ACTION_VIEW, "market", Intent.CATEGORY_DEFAULT);
        // This closes both the deep object and the ad, so it must end the JSON. dp_s_w_e turns on
        // the scheme allow-list, which takes market but not evil.
        String allowList = ",\"dp_s_w_e\":true}}";
        click("{\"target_type\":2,\"deep\":{\"deep_url\":\"market://details?id=com.a\"" + allowList);
        assertEquals("com.market", nextStarted().getPackage());

        click("{\"target_type\":2,\"target_url\":\"" + LAND + "\",\"is_outside_for_web\":true,"
                + "\"deep\":{\"deep_url\":\"evil://x\"" + allowList);
        assertEquals(LAND, nextStarted().getDataString());
        // The app for the refused scheme is never opened. Only the landing page is.
        assertNull(nextStarted());
        JsonObject fail = await("ad_deep_fail", () -> reportedLog(server, "ad_deep_fail"));
        // failReason 2 marks a refused scheme. A link that no app takes logs 3.
        assertEquals(2, fail.getAsJsonObject("extra").get("failReason").getAsInt());
    }

    @Test
    public void miniProgramAdSendsTheLaunchRequestThroughTheOpenSdk() throws Exception {
        String ad = "{\"target_type\":4,\"target_url\":\"" + LAND + "\",\"is_outside_for_web\":true,"
                + "\"wechatapp_id\":\"gh_mini\"";
        // Without a mini-program path the landing page opens instead.
        click(ad + "}");
        assertEquals(LAND, nextStarted().getDataString());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        packages.installPackage(wechat);
        // Registered under the authority the OpenSDK queries, so the launch request lands in
        // WeChat.query.
        WeChat provider = Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        click(ad + ",\"wechatapp_path\":\"pages/item?id=7\"}");
        assertEquals("/launchWXMiniprogram", provider.uri.getPath());
        // The first four query arguments are the app id from the config, the ad's wechatapp_id,
        // its path and "0". Any further arguments are not checked.
        assertArrayEquals(new String[]{"wx-host", "gh_mini", "pages/item?id=7", "0"},
                java.util.Arrays.copyOf(provider.args, 4));
        // The launch goes through the provider, so no activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void priorityChainMovesOnOnlyWhenAHandlerFails() throws Exception {
        // Codes are tried in list order: 4 opens download.package_name and 1 opens the landing
        // page.
        String ad = "{\"interaction_priority\":[4,1],\"target_url\":\"" + LAND + "\",\"is_outside_for_web\":true,"
                + "\"download\":{\"package_name\":\"com.game\"}}";
        // Code 4 (open by package) fails while the app is missing, so the landing page (1) opens.
        assertFalse(click(ad));
        assertEquals(LAND, nextStarted().getDataString());

        installHandler("com.game", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER);
        click(ad);
        assertEquals("com.game", nextStarted().getComponent().getPackageName());
        // A launch that succeeds stops the chain, so the landing page does not open as well.
        assertNull(nextStarted());

        // Code 2 (deep link): a failed jump moves on to the landing page; a made one opens the app
        // alone and fires its deep trackers once.
        String deep = "{\"interaction_priority\":[2,1],\"target_url\":\"" + LAND + "\",\"is_outside_for_web\":true,"
                + "\"deep\":{\"deep_url\":\"shop://item/7\",\"deep_trackers\":[\"" + server.baseUrl() + "track/deep\"]}}";
        // As on a device, an intent that no app takes throws (and https goes to a browser).
        shadowOf(activity.getApplication()).checkActivities(true);
        // Once unresolved intents throw, the fallback landing page needs a browser to take it.
        installHandler("com.browser", Intent.ACTION_VIEW, "https", Intent.CATEGORY_DEFAULT);
        click(deep);
        assertEquals(3, await("ad_deep_fail", () -> reportedLog(server, "ad_deep_fail")).getAsJsonObject("extra").get("failReason").getAsInt());
        assertEquals(LAND, nextStarted().getDataString());
        installHandler("com.shop.app", Intent.ACTION_VIEW, "shop", Intent.CATEGORY_DEFAULT);
        click(deep);
        assertEquals("shop://item/7", nextStarted().getDataString());
        assertNull(nextStarted());
        host.pause().stop();
        host.restart().resume();
        await("deep tracker", () -> !server.received("/track/deep").isEmpty());
        // This leaves time for a second tracker hit to arrive, so a count of 1 means exactly once.
        Thread.sleep(300);
        assertEquals(1, server.received("/track/deep").size());

        // Codes this SDK does not know are skipped; none known leaves nothing to run.
        assertFalse(click("{\"interaction_priority\":[9],\"target_url\":\"" + LAND + "\"}"));
        assertNull(nextStarted());
    }

    /**
     * Two handle calls on one opener without a listener. Each caller's completion must run exactly
     * once, and the first is still counted after the second finishes.
     */
    @Test
    public void deepLinkOpenerWithoutAListenerCompletesEachCallersChain() throws Exception {
        shadowOf(activity.getApplication()).checkActivities(true);
        AxNativeModel ad = new AxNativeModel("req-d", AdFormatEnum.SPLASH, "unit-1",
                new JSONObject("{\"deep\":{\"deep_url\":\"shop://item/7\"}}"));
        DeepLinkOpener opener = new DeepLinkOpener(null);
        // Arrays, so the lambdas can count.
        int[] completed = new int[2];
        opener.handle(activity, ad, () -> completed[0]++);
        opener.handle(activity, ad, () -> completed[1]++);
        await("second chain", () -> completed[1] == 1);
        assertEquals(1, completed[0]);
    }

    /**
     * The check posted on resume is still pending when release() runs, and nothing may be reported
     * after it.
     */
    @Test
    public void stayTimerReleasedWhileItsCheckIsPendingReportsNothing() {
        List<String> events = new ArrayList<>();
        ActivityStayTimer timer = new ActivityStayTimer();
        timer.load(activity, "", new DeepLinkConfig(), new JumpDetectStrategy.DetectCallback() {
            public void onNotDetected(String e) { events.add("error " + e); }
            public void onDetected(long ms) { events.add("time " + ms); }
            public void onAskDialog() { events.add("ask"); }
        });
        host.pause().resume();
        timer.release();
        // Runs everything posted in the next three seconds, so any late callback would show up in
        // events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(), events);
    }

    /** Stands in for WeChat's provider: records the launch query the OpenSDK sends. */
    public static class WeChat extends ContentProvider {
        /**
         * Hold the last launch query received, and the test reads them directly.
         */
        Uri uri;
        String[] args;

        /**
         * Returns no cursor, since the test only needs the query's uri and arguments. The other
         * methods return defaults.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            this.uri = uri;
            this.args = args;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** WeChat's signing certificate, which the OpenSDK checks before it sends a request. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
