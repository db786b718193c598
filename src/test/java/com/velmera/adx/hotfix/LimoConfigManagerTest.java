package com.velmera.adx.hotfix;

import static com.velmera.adx.SdkTestEnv.await;
import static com.velmera.adx.SdkTestEnv.init;
import static com.velmera.adx.SdkTestEnv.reportedLog;
import static com.velmera.adx.SdkTestEnv.reportedLogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LimoConfigManagerTest {
    private StandInAdServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long count(String event) {
        return reportedLogs(server).stream().filter(l -> event.equals(l.get("event").getAsString())).count();
    }

    @Test
    public void fetchedConfigIsAppliedCachedAndReadBackOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the package a fixed signature, so the reported SHA-1 can be compared to a fixed
        // string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a1b")};
        // The ?v=7 query tells reports sent to the configured URL apart from ones sent to any
        // other path.
        String reportUrl = server.baseUrl() + "api/adx/reportLog?v=7";
        // filterPckNames names the app that the app-list report must include.
        server.setConfig("{\"code\":200,\"data\":{\"configVersion\":7,\"reportURL\":\"" + reportUrl
                + "\",\"noReportFormat\":\"1\",\"filterPckNames\":[\"com.other.app\"]}}");
        init("app-1");

        // The installed-app list and the signature are reported to the configured report URL.
        JsonObject appList = await("ad_app_list", () -> reportedLog(server, "ad_app_list"));
        assertEquals("com.other.app", appList.getAsJsonObject("extra").getAsJsonArray("apps").get(0)
                .getAsJsonObject().get("bundle").getAsString());
        JsonObject sha1 = await("ad_app_sha1", () -> reportedLog(server, "ad_app_sha1"));
        assertEquals("9F:6A:97:59:B1:62:B9:E2:0B:94:CC:65:27:14:84:40:88:67:81:1A",
                sha1.getAsJsonObject("extra").get("sha1").getAsString());
        assertTrue(server.received("/api/adx/reportLog?v=7").size() > 0);
        assertEquals(sha1.getAsJsonObject("extra").get("sha1").getAsString(),
                PrefsStore.getPrefs().getString("spCacheAppSha1", ""));
        assertTrue(PrefsStore.getPrefs().getString("spAppListKey", "").contains("com.other.app"));

        String cached = PrefsStore.getPrefs().getString("spCacheConfigureFileKey", "");
        // The cached config is stored encrypted; the server's key reads it back.
        assertEquals(7, JsonParser.parseString(server.decrypt(cached)).getAsJsonObject()
                .get("configVersion").getAsInt());

        // Next start: the cached config is read first, so its version is sent and its
        // noReportFormat ("1") keeps the init log back.
        assertEquals(1, count("init"));
        init("app-1");
        StandInAdServer.Received second = await("second config request", () -> {
            java.util.List<StandInAdServer.Received> r = server.received(StandInAdServer.CONFIG_PATH);
            return r.size() == 2 ? r.get(1) : null;
        });
        // The second request carries version 7, which proves the cached config was read before
        // fetching.
        assertEquals(7, JsonParser.parseString(second.body).getAsJsonObject().get("configVersion").getAsInt());
        // Reports arrive in the background. A later marker log that has arrived gives a second
        // init log, if one were sent, time to show up first.
        AdLogReporter.reportDeepFail(null, 1, "marker", null);
        await("marker log", () -> reportedLog(server, "ad_deep_fail"));
        assertEquals(1, count("init"));
    }
}
