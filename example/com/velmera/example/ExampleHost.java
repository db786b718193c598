package com.velmera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.activity.RewardVideoActivity;
import com.velmera.adx.hotfix.AdConstants;
import com.velmera.adx.hotfix.LimoConfigManager;
import com.velmera.adx.hotfix.PrefsStore;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.AxInitConfig;
import com.velmera.adx.util.ResUtils;
import com.velmera.media.Logger;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.velmera.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.velmera.media.adapter.params.VelmeraAppOpenPlatformParams;
import com.velmera.media.adapter.params.VelmeraPlatformParams;
import com.velmera.platform.limo.LMRewardAdapter;
import com.velmera.platform.limo.LMSplashAdapter;
import com.velmera.sdk.VelmeraSdkConfiguration;
import com.velmera.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example host: plays the host app's part against the stand-in ad server, under Robolectric.
 * mvn -q test -Dtest=ExampleHost -Dexample.format=init|banner|interstitial|native [-Dexample.ad=<ad json file>]
 * mvn -q test -Dtest=ExampleHost -Dexample.format=splash -Dexample.ad=example/splash.json
 * mvn -q test -Dtest=ExampleHost -Dexample.format=rewarded -Dexample.ad=example/rewarded.json
 * The server answers the config path with example/config.json and the ad path with the ad file;
 * "${base}" in either stands for the server's base URL. The run prints what the SDK called back
 * and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    static final String APP_ID = "example-app";

    /** The host's Activity: hands over its Application, initialises the SDK, then runs the format. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The Application is handed over before initialize, which runs next.
            VelmeraSdkConfiguration.setApplication(getApplication());
            AxAdSdk.getInstance().initialize(this, new AxInitConfig.Builder().setAppId(APP_ID).setAppName("Example")
                    .openDebug(true).build(), (ok, msg) -> print("init: " + (ok ? "success" : "failed: " + msg)));
            // With no example.format the run only initialises the SDK.
            String format = System.getProperty("example.format", "init");
            switch (format) {
                case "init":
                    break;
                case "banner":
                    DisplayAds.banner(this);
                    break;
                case "interstitial":
                    DisplayAds.interstitial(this);
                    break;
                case "native":
                    DisplayAds.nativeAd(this);
                    break;
                case "splash":
                    loadSplash(this);
                    break;
                case "rewarded":
                    loadRewarded(this);
                    break;
                default:
                    print("unknown format: " + format);
            }
        }
    }

    /**
     * Callbacks add to this list while the test thread reads it in await conditions. A
     * CopyOnWriteArrayList keeps those reads from failing with concurrent modification.
     */
    static final List<String> splashEvents = new CopyOnWriteArrayList<>();

    /** Loads a splash through the LIMO adapter and shows it into the Activity's own container. */
    static void loadSplash(Activity activity) {
        // The container is put on screen before the load and is passed in the params as the place
        // the splash is shown.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Bundle extras = new Bundle();
        extras.putString("request_url", AdConstants.SERVER_BASE_URL + "api/adx/server");
        VelmeraAppOpenPlatformParams params = new VelmeraAppOpenPlatformParams("example-splash", false, extras,
                new VelmeraAdInfo(VelmeraAdFormat.APPOPEN, "example-splash", "", 0, 0, "", "", "", 0), 5000, container);
        LMSplashAdapter adapter = new LMSplashAdapter(new Logger());
        adapter.loadAppOpenAd(params, activity, new VelmeraAppOpenAdapterListener() {
            public void onAppOpenAdLoaded(Bundle extra, VelmeraAdInfo ad) {
                // getDouble gives 0.0 and getString gives null when the extra lacks the key.
                splash("loaded, revenue " + extra.getDouble("revenue") + " " + extra.getString("currency"));
                // Shown straight from the loaded callback with the same params and listener.
                adapter.showAppOpenAd(params, activity, this);
            }

            public void onAppOpenAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                splash("load failed: " + error);
            }

            public void onAppOpenAdDisplayed(VelmeraAdInfo ad) {
                splash("displayed");
            }

            public void onAppOpenAdClicked(VelmeraAdInfo ad) {
                splash("clicked");
            }

            public void onAppOpenAdHidden(VelmeraAdInfo ad) {
                splash("hidden");
            }

            public void onAppOpenAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                splash("display failed: " + error);
            }
        });
    }

    /**
     * Read by the await conditions while callbacks add to it; see splashEvents.
     */
    static final List<String> rewardedEvents = new CopyOnWriteArrayList<>();

    /** Loads a rewarded ad through the LIMO adapter (customId in the local extras) and shows it once loaded. */
    static void loadRewarded(Activity activity) {
        Bundle extras = new Bundle();
        extras.putString("request_url", AdConstants.SERVER_BASE_URL + "api/adx/server");
        // customId travels in the local extras map, the fourth argument.
        VelmeraPlatformParams params = new VelmeraPlatformParams("example-rewarded", false, extras,
                Collections.singletonMap("customId", "example-user"),
                new VelmeraAdInfo(VelmeraAdFormat.REWARDED, "example-rewarded", "", 0, 0, "", "", "", 0));
        LMRewardAdapter adapter = new LMRewardAdapter(new Logger());
        adapter.loadRewardedAd(params, activity, new VelmeraRewardedAdapterListener() {
            public void onRewardedAdLoaded(Bundle extra, VelmeraAdInfo ad) {
                rewarded("loaded, revenue " + extra.getDouble("revenue") + " " + extra.getString("currency")
                        + ", material " + extra.getString("material"));
                adapter.showRewardedAd(params, activity, this);
            }

            public void onRewardedAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                rewarded("load failed: " + error);
            }

            public void onRewardedAdDisplayed(VelmeraAdInfo ad) {
                rewarded("displayed");
            }

            public void onRewardedAdClicked(VelmeraAdInfo ad) {
                rewarded("clicked");
            }

            public void onRewardedAdHidden(VelmeraAdInfo ad) {
                rewarded("hidden");
            }

            public void onRewardedAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError error) {
                rewarded("display failed: " + error);
            }

            public void onUserRewarded(VelmeraAdInfo ad) {
                rewarded("user rewarded");
            }
        });
    }

    /**
     * Recorded before printing; the waits in run() look only at the list.
     */
    static void rewarded(String event) {
        rewardedEvents.add(event);
        print("rewarded " + event);
    }

    static void splash(String event) {
        splashEvents.add(event);
        print("splash " + event);
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Read as UTF-8, with every "${base}" replaced by the server's base URL.
     */
    static String read(String path, StandInAdServer server) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)
                .replace("${base}", server.baseUrl());
    }

    @Test
    public void run() throws Exception {
        // The server listens on the port the SDK is configured to call. The default base gives
        // 18080; a base URL without an explicit port gives -1.
        int port = URI.create(AdConstants.SERVER_BASE_URL).getPort();
        StandInAdServer server = new StandInAdServer(port, new File("example/media"), "YOUR_AES_KEY").start();
        try {
            server.setConfig(read("example/config.json", server));
            // When example.ad is empty, no ad is set on the server.
            String adFile = System.getProperty("example.ad", "");
            if (!adFile.isEmpty()) {
                server.setAd(read(adFile, server));
            }
            print("stand-in ad server at " + server.baseUrl());
            // Robolectric's MediaPlayer stands in for the device's: every source plays for 5 s.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
            // A resumed Activity's window has focus, as on a device.
            Activity activity = Robolectric.buildActivity(HostActivity.class).setup().windowFocusChanged(true).get();
            // Waits for either outcome, and only taps the button once the splash was displayed,
            // since a failed splash has no button and will never be hidden.
            if ("splash".equals(System.getProperty("example.format"))) {
                SdkTestEnv.await("the splash shown or failed", () -> splashEvents.contains("displayed")
                        || splashEvents.stream().anyMatch(e -> e.contains("failed")));
                if (splashEvents.contains("displayed")) {
                    print("the user taps the ad's button");
                    // The button is looked up by resource name, because the SDK's ids are resolved
                    // at run time.
                    activity.findViewById(ResUtils.getId(activity, "intercept_button_ripple_border_view")).performClick();
                    SdkTestEnv.await("the splash hidden", () -> splashEvents.contains("hidden"));
                }
            }
            if ("rewarded".equals(System.getProperty("example.format"))) {
                SdkTestEnv.await("the rewarded ad shown or failed", () -> rewardedEvents.stream()
                        .anyMatch(e -> e.startsWith("loaded") || e.contains("failed")));
                // A loaded rewarded ad starts the player with startActivity, which Robolectric
                // records here. This is null when nothing was started, for example after a
                // failure.
                Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
                if (started != null) {
                    print("the reward player starts; the user watches to the end and closes it");
                    ActivityController<RewardVideoActivity> player =
                            Robolectric.buildActivity(RewardVideoActivity.class, started).setup();
                    // Six seconds is past the 5 s every source plays for under the MediaPlayer
                    // shadow, so the video has ended before the close is tapped.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                    player.get().findViewById(ResUtils.getId(player.get(), "lm_reward_close")).performClick();
                    // Driving the player through pause, stop and destroy runs its onHostStopped
                    // and onDestroy.
                    player.pause().stop().destroy();
                }
            }

            // This runs for every format. The config counts as fetched once it is cached in prefs.
            SdkTestEnv.await("the config (cached once fetched) and the init log", () ->
                    !PrefsStore.getPrefs().getString("spCacheConfigureFileKey", "").isEmpty()
                            && SdkTestEnv.reportedLog(server, "init") != null);
            if (Arrays.asList("banner", "interstitial", "native").contains(System.getProperty("example.format"))) {
                SdkTestEnv.await("the ad on screen", () -> {
                    // Each poll runs 150 ms of the main looper, so the SDK's posted callbacks that
                    // set DisplayAds.shown get to run.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
                    return DisplayAds.shown;
                });
            }
            Thread.sleep(500); // the logs the config brings about (app list, signature) go out
            print("config fetched: " + GsonUtils.toJson(LimoConfigManager.getInstance().getConfig()));
            for (com.google.gson.JsonObject log : SdkTestEnv.reportedLogs(server)) {
                print("log uploaded: " + log);
            }
            for (StandInAdServer.Received r : server.received()) {
                print("server received: " + r);
            }
        } finally {
            // The server is stopped even when an await throws.
            server.stop();
        }
    }
}
