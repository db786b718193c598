package com.velmera.adx.hotfix;

import static com.velmera.adx.SdkTestEnv.await;
import static com.velmera.adx.SdkTestEnv.init;
import static com.velmera.adx.SdkTestEnv.reportedLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RiskReportTaskTest {
    private StandInAdServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void riskReportIsLoggedWithEverySectionWhenConfigAsksForIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Turns on adb, which is what makes debug.isOpenDebug true below.
        Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
        // isReportRisk is the config flag that asks for the risk report.
        server.setConfig("{\"code\":200,\"data\":{\"configVersion\":3,\"isReportRisk\":true}}");
        init("app-1");

        JsonObject extra = await("ad_app_risk", () -> reportedLog(server, "ad_app_risk")).getAsJsonObject("extra");
        for (String section : new String[]{"emulatorCheck", "rootCheck", "hookCheck", "moreOpen", "debug", "vpnCheck"}) {
            assertTrue(section, extra.has(section));
        }
        assertFalse(extra.get("simInstalled").getAsBoolean());
        // The native library is absent here: each section keeps what its Java probes found.
        assertTrue(extra.getAsJsonObject("debug").get("isOpenDebug").getAsBoolean());
        assertFalse(extra.getAsJsonObject("hookCheck").get("classCheck").getAsBoolean());
        assertFalse(extra.getAsJsonObject("vpnCheck").get("capabilityCheck").getAsBoolean());
        JsonObject moreOpen = extra.getAsJsonObject("moreOpen");
        // The path is the app's own data directory, and pkg stays false for the test package.
        assertEquals(app.getApplicationInfo().dataDir, moreOpen.get("path").getAsString());
        assertFalse(moreOpen.get("pkg").getAsBoolean());
        // The model comes straight from Build.MODEL.
        assertEquals(android.os.Build.MODEL, extra.getAsJsonObject("emulatorCheck")
                .getAsJsonObject("deviceInfo").get("model").getAsString());
    }
}
