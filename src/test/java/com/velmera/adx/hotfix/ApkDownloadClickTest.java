package com.velmera.adx.hotfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velmera.adx.SdkTestEnv.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.core.download.DownloadController;
import com.velmera.adx.core.download.InstallManager;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.util.http.ProcessService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** A click on a download ad (target_type 3) downloads the APK and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadClickTest {
    /**
     * One server serves the whole class, on the port of the built-in SERVER_BASE_URL, so the SDK
     * reaches it with no URL override.
     */
    private static StandInAdServer server;
    private static byte[] apk;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        // 40,000 bytes from a fixed seed give the same file on every run, compared byte for byte
        // after the download.
        apk = new byte[40_000];
        new Random(3).nextBytes(apk);
        Files.write(new File(media, "game.apk").toPath(), apk);
        server = new StandInAdServer(URI.create(AdConstants.SERVER_BASE_URL).getPort(), media, "k").start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkTestEnv.init("app1");
        // Singletons are reset, so no download or install state carries over from another test.
        DownloadController.INSTANCE = null;
        InstallManager.instance = null;
        // The server is shared, so hit counts start from zero here.
        server.clearReceived();
    }

    private static AxNativeModel downloadAd(String file, boolean confirm) throws Exception {
        String t = server.baseUrl() + "track/";
        AxNativeModel model = new AxNativeModel();
        // Each tracker has its own path, so hits() counts them separately.
        model.parseJson(new JSONObject().put("target_type", 3).put("download", new JSONObject()
                .put("url", server.baseUrl() + "media/" + file).put("app_name", "Game")
                .put("download_mode", 1).put("show_download_confirm", confirm)
                .put("appmsg_url", t + "info.html")
                .put("start_download_trackers", new JSONArray().put(t + "start"))
                .put("finish_download_trackers", new JSONArray().put(t + "finish"))
                .put("start_install_trackers", new JSONArray().put(t + "install"))));
        return model;
    }

    private static int hits(String path) {
        return server.received(path).size();
    }

    @Test
    public void clickDownloadsInHouseToMd5NameOnceAndStartsTheInstaller() throws Exception {
        AxNativeModel ad = downloadAd("game.apk", false);
        String url = ad.downloadInfo.url;
        // The APK is named after the md5 of its URL, inside the Download folder.
        String path = ApkPathResolver.buildApkPath(app, url);
        assertTrue(path, path.endsWith("/Download/" + UrlHasher.md5(url) + ".apk"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        // The random bytes are not a real APK. Archive info is registered so the package name can
        // be read from this path.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, info);

        AdClickHandler.judgeAdClick(ad, app, null);
        // Two clicks must still give one fetch and one hit each on the start and finish trackers.
        AdClickHandler.judgeAdClick(ad, app, null); // second click while downloading

        await("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        assertEquals("com.example.game", ad.downloadInfo.packageName);
        await("install tracker", () -> hits("/track/install") > 0);
        assertEquals(1, hits("/media/game.apk"));
        assertEquals(1, hits("/track/start"));
        assertEquals(1, hits("/track/finish"));
    }

    @Test
    public void confirmDialogCancelDropsTheDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AxNativeModel ad = downloadAd("game.apk", true);

        AdClickHandler.judgeAdClick(ad, activity, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Cancel on the confirm dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pending tasks are keyed by the md5 of the URL, and a cancelled dialog leaves no task.
        assertNull(DownloadController.getInstance().pendingTasks.get(UrlHasher.md5(ad.downloadInfo.url)));
        AdClickHandler.judgeAdClick(ad, activity, null); // not taken for a running download
        // A new dialog shows, so the first click left no running download behind.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("no download was prepared", 0, ShadowToast.shownToastCount());

        // Cancelled (the ad closed) while its dialog shows, a later confirm starts nothing either.
        DownloadController.getInstance().cancelDownload(ad.downloadInfo.url);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no download was prepared", 0, ShadowToast.shownToastCount());
        assertEquals(0, hits("/track/start"));
        // Nor is an APK already on disk handed to the installer.
        File cached = new File(ApkPathResolver.buildApkPath(app, ad.downloadInfo.url));
        // Puts an APK at the resolved path. Confirming after a cancel must not install it either.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), apk);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(cached.getPath(), new PackageInfo());
        AdClickHandler.judgeAdClick(ad, activity, null);
        DownloadController.getInstance().cancelDownload(ad.downloadInfo.url);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void processServiceCountsAsRunningWhenTheSystemListsIt() {
        // The service is found through the system's list of running services.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ProcessService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
        assertTrue(AppHelper.isProcessServiceRunning(app));
    }

    @Test
    public void inHouseFailureFallsBackToSystemDownloadManager() throws Exception {
        // missing.apk is not on the server, so the in-house download fails after one request.
        AxNativeModel ad = downloadAd("missing.apk", false);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        AdClickHandler.judgeAdClick(ad, app, null);

        // The fallback asks the system DownloadManager for the same URL and the same md5 file
        // name.
        await("system download", () -> dm.getRequestCount() == 1);
        DownloadManager.Request request = dm.getRequest(0);
        assertEquals(ad.downloadInfo.url, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath()
                .endsWith(UrlHasher.md5(ad.downloadInfo.url) + ".apk"));
        // The in-house download is not retried before the fallback.
        assertEquals(1, hits("/media/missing.apk"));
    }
}
