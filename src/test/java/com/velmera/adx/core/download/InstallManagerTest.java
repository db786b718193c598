package com.velmera.adx.core.download;

import static com.velmera.adx.SdkTestEnv.await;
import static com.velmera.adx.SdkTestEnv.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.model.DownloadBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallManagerTest {
    private StandInAdServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
        // Clears the singleton so getInstance builds a manager bound to this test's app.
        InstallManager.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void installerIsOpenedAndTheAddedPackageIsMatchedCalledBackAndTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        init("app-1");
        // A real file under the app's external downloads folder, so FileProvider can map it to a
        // content URI.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        DownloadBean bean = new DownloadBean();
        bean.url = server.baseUrl() + "game.apk";
        bean.packageName = "com.game.x";
        bean.filePath = apk.getPath();
        bean.finishInstallUrl = Collections.singletonList(server.baseUrl() + "track/finish_install");
        List<String> events = new ArrayList<>();
        InstallManager.InstallCallback callback = new InstallManager.InstallCallback() {
            public void onInstallStarted(DownloadBean b) { events.add("started"); }
            public void onInstallSucceeded(DownloadBean b, String pkg) { events.add("installed " + pkg); }
            public void onInstallFailed(DownloadBean b, String reason) { events.add("failed"); }
        };

        InstallManager manager = InstallManager.getInstance(app);
        manager.startInstall(bean, callback);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        Uri uri = installer.getData();
        assertEquals("content", uri.getScheme());
        // The authority must match the app's FileProvider for the content URI to resolve.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        // Without the read grant the installer could not open the file.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Collections.singletonList("started"), events);
        // The install stays pending until a matching package-added broadcast arrives.
        assertTrue(manager.pendingInstalls.containsKey(bean.getInstallKey()));

        // Another app's install is not matched; ours is, once.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.x")));
        ShadowLooper.idleMainLooper();
        assertEquals("installed com.game.x", events.get(1));
        assertTrue(manager.pendingInstalls.isEmpty());
        // The finish_install ping goes over the network, so the test polls for it.
        await("finish_install ping", () -> !server.received("/track/finish_install").isEmpty());

        // Nothing pending and no global monitor: the receiver is gone.
        assertNull(manager.receiver);
        // A repeat broadcast after the receiver is dropped must produce no event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.x")));
        ShadowLooper.idleMainLooper();
        assertEquals(2, events.size());
    }
}
