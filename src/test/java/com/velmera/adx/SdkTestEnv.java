package com.velmera.adx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.hotfix.AdCacheDatabase;
import com.velmera.adx.hotfix.AdCacheManager;
import com.velmera.adx.hotfix.AdConstants;
import com.velmera.adx.hotfix.AdLogReporter;
import com.velmera.adx.hotfix.LimoConfigManager;
import com.velmera.adx.hotfix.PrefsStore;
import com.velmera.adx.hotfix.ReportDatabase;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.AxInitConfig;
import com.velmera.sdk.VelmeraSdkConfiguration;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** Test helper: the stand-in ad server on the SDK's server port, and the SDK initialised against it. */
public final class SdkTestEnv {

    private SdkTestEnv() {
    }

    /** Starts the server (media from example/media) and clears what an earlier test left in the SDK. */
    public static StandInAdServer startServer() throws Exception {
        // These are static, so without clearing them a test would reuse the previous test's prefs,
        // databases and config.
        PrefsStore.prefs = null;
        LimoConfigManager.INSTANCE = null;
        ReportDatabase.instance = null;
        AdCacheDatabase.instance = null;
        AdCacheManager.INSTANCE.dbHelper = null;
        AdLogReporter.forbiddenIds = Collections.emptyList();
        AxAdSdk.getInstance().config = null;
        // The server listens on the port of the SDK's own base URL, so SDK requests reach it
        // unchanged.
        int port = URI.create(AdConstants.SERVER_BASE_URL).getPort();
        return new StandInAdServer(port, new File("example/media"), "YOUR_AES_KEY").start();
    }

    /** Initialises the SDK with the appId; returns {ok, message} as the listener answered. */
    public static String[] init(String appId) {
        Application app = RuntimeEnvironment.getApplication();
        clearFileProviderPaths();
        VelmeraSdkConfiguration.setApplication(app);
        String[] result = new String[2];
        AxAdSdk.getInstance().initialize(app, new AxInitConfig.Builder().setAppId(appId).build(), (ok, msg) -> {
            result[0] = String.valueOf(ok);
            result[1] = msg;
        });
        // The array is returned at once. Its entries stay null until the listener answers, so
        // callers may need await.
        return result;
    }

    /** FileProvider caches its roots statically, but each test gets new app folders. */
    private static void clearFileProviderPaths() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Polls (running posted main-thread work) until the probe gives a non-null, non-false value. */
    public static <T> T await(String what, Supplier<T> probe) {
        // Gives up after 10 seconds, polling every 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs posted callbacks, which is how asynchronous results
            // land.
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            // Boolean.FALSE counts as not yet, so a boolean probe works directly.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every log the server received at the report path, in order, as JSON objects. */
    public static List<JsonObject> reportedLogs(StandInAdServer server) {
        List<JsonObject> logs = new ArrayList<>();
        for (StandInAdServer.Received r : server.received(StandInAdServer.REPORT_PATH)) {
            // Bodies that are not JSON arrays are skipped.
            if (r.body != null && r.body.startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                    logs.add(e.getAsJsonObject());
                }
            }
        }
        return logs;
    }

    /** The first log received with this event name, or null. */
    public static JsonObject reportedLog(StandInAdServer server, String event) {
        for (JsonObject log : reportedLogs(server)) {
            if (event.equals(log.get("event").getAsString())) {
                return log;
            }
        }
        return null;
    }
}
