package com.velmera.adx.hotfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.SdkTestEnv;
import com.velmera.adx.util.http.cache.CacheEntity;
import com.velmera.adx.util.http.cache.DiskCacheStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
    private StandInAdServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.startServer();
        SdkTestEnv.init("app-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the request queue has drained, so cache and server state have settled.
     */
    private static void getAndWait(String url) {
        AdxApi.sendGetRequest(url, null, true, false);
        SdkTestEnv.await("the request run", () -> AppComponents.instance.requestQueue.queue.isEmpty());
    }

    @Test
    public void cachedGetIsRevalidatedWhenStaleAndAnsweredFromCacheWhileFresh() throws Exception {
        // Its own query, so no other test's request shares the cache entry.
        String url = server.baseUrl() + "media/ad.png?http";
        byte[] png = Files.readAllBytes(new File("example/media/ad.png").toPath());
        // max-age=0 makes the first cached entry stale at once, so the next GET must revalidate.
        server.setMediaMaxAgeSeconds(0);
        getAndWait(url);
        CacheEntity entry = DiskCacheStore.INSTANCE.get(url);
        assertArrayEquals(png, entry.getData());
        assertTrue("max-age=0 is stale at once", entry.getLocalExpire() <= System.currentTimeMillis());

        server.setMediaMaxAgeSeconds(60);
        getAndWait(url);
        List<StandInAdServer.Received> hits = server.received("/media/ad.png?http");
        assertEquals(2, hits.size());
        // Revalidation sends back the stored ETag along with a last-modified date.
        assertEquals(entry.getResponseHeaders().getFirst("ETag"), hits.get(1).header("If-None-Match"));
        assertNotNull(hits.get(1).header("If-Modified-Since"));
        entry = DiskCacheStore.INSTANCE.get(url);
        assertArrayEquals("the 304 keeps the cached body", png, entry.getData());
        // 50,000 ms leaves slack below the 60,000 ms that max-age=60 gives.
        assertTrue("the 304's max-age=60 renews the entry", entry.getLocalExpire() > System.currentTimeMillis() + 50_000);

        getAndWait(url);
        assertEquals("a fresh entry answers without the server", 2, server.received("/media/ad.png?http").size());
    }

    @Test
    public void cacheCallsLeaveTheSharedDatabaseOpenForItsOtherUsers() {
        CacheEntityDao dao = (CacheEntityDao) CacheEntityDao.getInstance();
        // Held open across the cache calls below. The count at the end fails if any of them closed
        // the database.
        SQLiteDatabase inUse = dao.dbHelper.getWritableDatabase();
        CacheEntity entity = new CacheEntity();
        entity.setData(new byte[] {1});
        DiskCacheStore.INSTANCE.save(entity, "kept");
        assertNotNull(DiskCacheStore.INSTANCE.get("kept"));
        // Returns true even though no row has key 'gone'.
        assertTrue(dao.deleteWhere("key = 'gone'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(inUse, "cache_table", "key = ?", new String[] {"kept"}));
    }

    @Test
    public void trackerUrlsArriveWithMacrosReplacedAndUserAgent() throws Exception {
        ClickTouchBean touch = new ClickTouchBean();
        touch.setCbDownX(12);
        // -999 goes out as an empty value, as the empty dy= below shows.
        touch.setCbDownY(-999);
        touch.setInteractionType(3);
        touch.setXMaxCcc(7);
        String macros = "?ts=__TS__&dx=__DOWN_X__&dy=__DOWN_Y__&sld=__SLD__&acc=__X_MAX_ACC__&turn=__TURN_X__";
        AdReportUtils.sendReports(Arrays.asList(server.baseUrl() + "track/queued" + macros), null, touch, "UA-1", false, true);
        AdReportUtils.sendReports(Arrays.asList(server.baseUrl() + "track/api" + macros), null, touch, "UA-2", true, false);
        SdkTestEnv.await("two tracker hits", () -> server.received("/track/").size() == 2);

        for (StandInAdServer.Received hit : server.received("/track/")) {
            String query = hit.uri.substring(hit.uri.indexOf('?'));
            // __TS__ becomes ten digits, __SLD__ the interaction type 3, and __X_MAX_ACC__ 7.
            // __TURN_X__ is left as it is. Each path keeps the User-Agent it was sent with.
            assertTrue(query, query.matches("\\?ts=\\d{10}&dx=12&dy=&sld=3&acc=7&turn=__TURN_X__"));
            assertEquals(hit.uri.startsWith("/track/queued") ? "UA-1" : "UA-2", hit.header("User-Agent"));
        }
    }
}
