package com.velmera.adx.hotfix;

import static com.velmera.adx.SdkTestEnv.await;
import static com.velmera.adx.SdkTestEnv.init;
import static com.velmera.adx.SdkTestEnv.reportedLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.sdk.bridge.ThreadBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLogReporterTest {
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
    public void logsAreKeptEncryptedWhileTheServerFailsAndDeletedOnceItHasThem() throws Exception {
        // Every upload now gets a 500, so the init batch stays in ad_event.
        server.failPath(StandInAdServer.REPORT_PATH, 500);
        init("app-1");
        await("failed upload", () -> reportedLog(server, "init"));
        // Waiting on an empty task in the report pool lets the failed batch be stored before the
        // table is read.
        ThreadBridge.getHttpReportPool().submit(() -> { }).get();

        String stored;
        try (Cursor c = ReportDatabase.instance.getReadableDatabase().rawQuery("SELECT event FROM ad_event", null)) {
            assertTrue("the failed batch is kept", c.moveToFirst());
            stored = c.getString(0);
        }
        // The row is stored encrypted, so the plain event name shows up only after decrypting.
        assertFalse(stored.contains("init"));
        assertTrue(CryptoUtil.decrypt(stored).contains("\"event\":\"init\""));

        // The next log takes the kept one along; both are deleted once the server acks.
        server.failPath(StandInAdServer.REPORT_PATH, 0);
        server.clearReceived();
        AdLogReporter.reportDeepFail(null, 3, "next", null);
        await("retried init log", () -> reportedLog(server, "init"));
        assertEquals("next", reportedLog(server, "ad_deep_fail").getAsJsonObject("extra").get("errMsg").getAsString());
        // An empty query(10) means the rows the server acknowledged were deleted.
        await("empty ad_event", () -> ReportDatabase.instance.query(10).isEmpty());
    }

    @Test
    public void aLogThatComesWhileABatchIsFailingIsSentAfterIt() {
        server.failPath(StandInAdServer.REPORT_PATH, 500);
        init("app-1");
        // The batch in flight holds only the init log; this one waits for it and then goes out.
        AdLogReporter.reportDeepFail(null, 3, "during", null);
        await("the log that came during the failed batch", () -> reportedLog(server, "ad_deep_fail"));
    }
}
