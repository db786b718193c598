package com.velmera.platform.limo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.hotfix.RewardVideoAd;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.activity.RewardVideoActivity;
import com.velmera.adx.util.ResUtils;
import com.velmera.media.Logger;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;
import com.velmera.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rewarded ads through LMRewardAdapter against the stand-in server: load, play, reward, templates, exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class LMRewardAdapterTest {
    private StandInAdServer server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Bundle loaded;

    private final VelmeraRewardedAdapterListener listener = new VelmeraRewardedAdapterListener() {
        public void onRewardedAdLoaded(Bundle extra, VelmeraAdInfo ad) { loaded = extra; events.add("loaded"); }
        public void onRewardedAdLoadFailed(VelmeraAdInfo ad, VelmeraAdapterError e) { events.add("loadFailed " + e.getCode()); }
        public void onRewardedAdDisplayed(VelmeraAdInfo ad) { events.add("displayed"); }
        public void onRewardedAdClicked(VelmeraAdInfo ad) { events.add("clicked"); }
        public void onRewardedAdHidden(VelmeraAdInfo ad) { events.add("hidden"); }
        public void onRewardedAdDisplayFailed(VelmeraAdInfo ad, VelmeraAdapterError e) { events.add("displayFailed " + e.getCode()); }
        public void onUserRewarded(VelmeraAdInfo ad) { events.add("rewarded"); }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
        SdkTestEnv.init("reward-test");
        // The player is Robolectric's: any file plays, for 4 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String ad(String template, String reward) {
        return "{\"code\":0,\"ads\":[{\"template_id\":\"" + template + "\",\"title\":\"Reward title\",\"price\":250,"
                + "\"target_url\":\"" + server.baseUrl() + "lp\",\"imp_trackers\":[\"" + server.baseUrl() + "imp\"],"
                + "\"video\":{\"video_url\":\"" + server.baseUrl() + "media/ad.png\",\"duration\":4},"
                + "\"reward\":" + reward + "}]}";
    }

    /** Each test its own ad unit: the SDK's cached-ad pool, kept per unit, outlives a test. */
    private VelmeraPlatformParams params(String unit) {
        Bundle custom = new Bundle();
        custom.putString("request_url", server.baseUrl() + "api/adx/server");
        Map<String, Object> local = new HashMap<>();
        local.put("customId", "user-7");
        return new VelmeraPlatformParams(unit, false, custom, local, new VelmeraAdInfo(null, unit, "", 0, 0, "", "", "", 0));
    }

    /** Loads through the adapter, shows, and builds the reward player the show started. */
    private ActivityController<RewardVideoActivity> loadAndShow(LMRewardAdapter adapter, String unit) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.loadRewardedAd(params(unit), host, listener);
        SdkTestEnv.await("loaded", () -> events.contains("loaded") || events.toString().contains("Failed"));
        adapter.showRewardedAd(params(unit), host, listener);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RewardVideoActivity.class, intent).setup();
    }

    private static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ResUtils.getId(a, id));
    }

    @Test
    public void loadsShowsPlaysToTheEndRewardsOnceAndHides() {
        LMRewardAdapter adapter = new LMRewardAdapter(new Logger());
        adapter.showRewardedAd(params("unit-main"), null, listener);
        assertEquals("[displayFailed 1000]", events.toString());
        AdSlot slot = new AdSlot();
        slot.setAdId("unit-main");
        new RewardVideoAd().loadAd(null, slot, null); // fails to start; with no callback, nothing escapes
        events.clear();
        server.setAd(ad("3020", "{}"));

        ActivityController<RewardVideoActivity> player = loadAndShow(adapter, "unit-main");
        JsonObject material = JsonParser.parseString(loaded.getString("material")).getAsJsonObject();
        assertEquals("Reward title", material.get("adTitle").getAsString());
        assertEquals(250, material.get("price").getAsLong());
        assertEquals("user-7", material.get("customId").getAsString());
        assertEquals(250.0, loaded.getDouble("revenue"), 0);

        play(5);
        assertEquals("[loaded, displayed, rewarded]", events.toString());
        assertEquals(View.VISIBLE, view(player.get(), "lm_reward_complete_button_layout").getVisibility());
        view(player.get(), "lm_reward_close").performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        assertEquals("[loaded, displayed, rewarded, hidden]", events.toString());
        SdkTestEnv.await("the impression tracker", () -> !server.received("/imp").isEmpty());
    }

    @Test
    public void fasterRewardFiresItsSuccessUrlAfterTheTimeAway() throws Exception {
        server.setAd(ad("3022", "{\"reward_n\":2,\"popup_trigger_time\":1,\"reward_tracking\":[\""
                + server.baseUrl() + "track\"],\"reward_success\":[\"" + server.baseUrl() + "ok?x=1\"]}"));
        ActivityController<RewardVideoActivity> player = loadAndShow(new LMRewardAdapter(new Logger()), "unit-faster");
        play(2);
        View popup = view(player.get(), "lm_reward_faster_ad_button");
        assertTrue("the faster-reward popup is up", popup.isShown());
        popup.performClick();
        player.pause().stop().restart().resume();
        assertFalse("back at once: not yet", events.contains("rewarded"));
        popup.performClick();
        player.pause().stop();
        Thread.sleep(2100);
        player.restart().resume();
        StandInAdServer.Received ok = SdkTestEnv.await("the success URL", () ->
                server.received("/ok").isEmpty() ? null : server.received("/ok").get(0));
        assertTrue(ok.uri, ok.uri.contains("x=1&extrainfo=%7B%22customId%22%3A%22user-7%22%7D"));
        SdkTestEnv.await("the tracking URL", () -> !server.received("/track").isEmpty());
        play(1);
        assertEquals(1, Collections.frequency(events, "rewarded"));
        assertTrue(events.contains("clicked"));
        assertFalse(popup.isShown());
    }

    @Test
    public void exitDialogResumesOrCloses() {
        server.setAd(ad("3020", "{}"));
        ActivityController<RewardVideoActivity> player = loadAndShow(new LMRewardAdapter(new Logger()), "unit-exit");
        play(1);
        RewardVideoActivity activity = player.get();
        view(activity, "lm_reward_close").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.controller.player.isPlaying());
        dialog.findViewById(ResUtils.getId(activity, "reward_detain_tv_resume")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.controller.player.isPlaying());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResUtils.getId(activity, "reward_detain_tv_exit")).performClick();
        assertTrue(activity.isFinishing());
        player.pause().stop().destroy();
        assertFalse(events.contains("rewarded"));
        assertTrue(events.toString(), events.get(events.size() - 1).equals("hidden"));
    }
}
