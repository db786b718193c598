package com.velmera.adx.model;

import static com.velmera.adx.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.hotfix.AxHandler;
import com.velmera.adx.hotfix.PrefsStore;
import com.velmera.adx.sdk.AxAdSdk;
import com.velmera.adx.sdk.AxInitConfig;
import com.velmera.adx.util.StringUtils;
import com.velmera.common.device.CommonCustomController;
import com.velmera.common.device.CommonLocation;
import com.velmera.sdk.VelmeraSdkConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheRestoreTaskTest {
    private StandInAdServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Allows everything but the device ids. */
    static final class NoIdsController implements CommonCustomController {
        public boolean isCanUsePhoneState() { return false; }
        public String getDevImei() { return ""; }
        public boolean isCanUseOaid() { return false; }
        public boolean isCanUseLocation() { return false; }
        public CommonLocation getLocation() { return null; }
        public boolean isCanUseAndroidId() { return false; }
        public String getAndroidId() { return ""; }
        public String getIP() { return ""; }
        public boolean isCanUseIP() { return true; }
        public String getMacAddress() { return ""; }
        public boolean isCanUseMacAddress() { return false; }
    }

    /** Waits for the SDK's single worker thread to finish what is queued on it. */
    private static void workerIdle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // With one worker thread, this runs only after everything queued before it.
        AxHandler.postToWorker(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void deviceInfoIsCollectedSavedAndRestoredWithoutForbiddenIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system has an Android ID, so an empty one below comes from the controller's refusal.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // An ID saved while it was still allowed; the new save must remove it.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("spDevAndroidId", "granted-before").apply();
        VelmeraSdkConfiguration.setApplication(app);
        AxAdSdk.getInstance().initialize(app, new AxInitConfig.Builder().setAppId("app-1")
                .setCommonCustomController(new NoIdsController()).build(), (ok, msg) -> { });

        // Collected on the worker and saved; the UA is read on the main thread.
        SharedPreferences prefs = PrefsStore.getPrefs();
        // Both keys must be present: the schema is written on the worker, the UA on the main
        // thread.
        await("device cache", () -> "1".equals(prefs.getString("spDevCacheSchema", ""))
                && !prefs.getString("spDevUa", "").isEmpty());
        // Lets the worker finish the save before the saved values are compared.
        workerIdle();
        DeviceInfo collected = DeviceInfo.getInstance();
        assertEquals(collected.initTime, prefs.getString("spDevInitTime", ""));
        assertEquals(collected.sysFileTime, prefs.getString("spDevSysFileTime", ""));
        assertEquals("", collected.androidId);
        assertNull("an id saved under an earlier grant is dropped", prefs.getString("spDevAndroidId", null));

        // Restored into a fresh instance on the next start; ids stay empty even if cached.
        prefs.edit().putString("spDevOaid", "oaid-1").putString("spDevImei", "imei-1").apply();
        DeviceInfo restored = new DeviceInfo();
        new CacheRestoreTask(restored, app).run();
        assertEquals(collected.initTime, restored.initTime);
        assertEquals(collected.sysFileTime, restored.sysFileTime);
        assertEquals(prefs.getString("spDevUa", ""), restored.userAgent);
        assertTrue(StringUtils.isEmpty(restored.oaid));
        assertTrue(StringUtils.isEmpty(restored.imei));

        // A cache written on another build is not restored (once the worker has saved again).
        workerIdle();
        prefs.edit().putString("spDevCacheFp", "other/build").apply();
        DeviceInfo stale = new DeviceInfo();
        new CacheRestoreTask(stale, app).run();
        // A null UA shows nothing was restored from the stale cache.
        assertNull(stale.userAgent);
    }
}
