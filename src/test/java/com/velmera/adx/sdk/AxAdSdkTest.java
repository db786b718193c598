package com.velmera.adx.sdk;

import static com.velmera.adx.SdkTestEnv.await;
import static com.velmera.adx.SdkTestEnv.init;
import static com.velmera.adx.SdkTestEnv.reportedLogs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.provider.AdxProviderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AxAdSdkTest {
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
    public void initSucceedsFetchesConfigAndReportsInit() {
        // init returns the success flag and the message, both as strings; an empty message means
        // success.
        assertArrayEquals(new String[]{"true", ""}, init("app-1"));

        StandInAdServer.Received config = await("config request", () ->
                server.received(StandInAdServer.CONFIG_PATH).stream().findFirst().orElse(null));
        JsonObject params = JsonParser.parseString(config.body).getAsJsonObject();
        assertEquals("app-1", params.get("appId").getAsString());
        // A first start has nothing cached, so version 0 is sent.
        assertEquals(0, params.get("configVersion").getAsLong());
        // The app ID and SDK version also travel as headers.
        assertEquals("app-1", config.header("appId"));
        assertEquals("2.0.36", config.header("sdk_version"));

        // An earlier test's failed init may be queued too: take this init's log.
        JsonObject log = await("init log", () -> reportedLogs(server).stream().filter(l -> "init".equals(
                l.get("event").getAsString()) && "app-1".equals(l.getAsJsonObject("extra").get("application_id")
                .getAsString())).findFirst().orElse(null));
        assertEquals("an empty message means success", "", log.get("errorMsg").getAsString());
        assertEquals("app-1", log.getAsJsonObject("extra").get("application_id").getAsString());
    }

    @Test
    public void emptyAppIdFails() {
        // Fails at once with this exact message; no config request is needed.
        assertArrayEquals(new String[]{"false", "axInitConfig or appId is null"}, init(""));
    }

    @Test
    public void sdkInfoDecryptsToTheDeviceJson() throws Exception {
        init("app-1");
        String sdkInfo = AdxProviderManager.getInstance().getSdkInfo().getSdkInfo();
        // The SDK info is encrypted with the key the server shares; decrypting it gives the device
        // JSON.
        JsonObject json = JsonParser.parseString(server.decrypt(sdkInfo)).getAsJsonObject();
        assertEquals("2.0.36", json.get("sdk_version").getAsString());
        assertEquals("26080514", json.get("sdk_version_code").getAsString());
        assertEquals("1.0.0", json.get("temp_version").getAsString());
        assertTrue(json.get("apps").isJsonArray());
        assertTrue(json.get("caidpro").isJsonObject());
        // Only presence is checked, since these values depend on the device and the clock.
        assertTrue(json.has("oaid") && json.has("boot_time") && json.has("supper_twist"));
    }
}
