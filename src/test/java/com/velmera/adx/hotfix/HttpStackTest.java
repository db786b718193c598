package com.velmera.adx.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmera.adserver.StandInAdServer;
import com.velmera.adx.util.http.RequestMethod;
import com.velmera.adx.util.http.cache.CacheEntity;
import com.velmera.adx.util.http.cache.DiskCacheStore;
import com.velmera.adx.util.http.rest.CacheMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInAdServer server;
    private File media;

    @Before
    public void setUp() throws Exception {
        // AxAdSdk.initialize does not build yet; AdConfig.init is the part of it the HTTP stack needs.
        AdConfig.init(RuntimeEnvironment.getApplication());
        media = tmp.newFolder("media");
        server = new StandInAdServer(URI.create(AdConstants.SERVER_BASE_URL).getPort(), media, "key").start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private static void getAndWait(String url) throws InterruptedException {
        AdxApi.sendGetRequest(url, null, true, false);
        await(() -> AppComponents.instance.storage.queue.isEmpty());
    }

    private String mediaFile(String name) throws Exception {
        Files.write(new File(media, name).toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        return server.baseUrl() + "media/" + name;
    }

    @Test
    public void cachedGetIsRevalidatedWhenStaleAndAnsweredFromCacheWhileFresh() throws Exception {
        String url = mediaFile("a.txt");
        server.setMediaMaxAgeSeconds(0);
        getAndWait(url);
        CacheEntity entry = DiskCacheStore.INSTANCE.get(url);
        assertEquals("hello", new String(entry.getData(), StandardCharsets.UTF_8));
        assertTrue("max-age=0 is stale at once", entry.getLocalExpire() <= System.currentTimeMillis());

        server.setMediaMaxAgeSeconds(60);
        getAndWait(url);
        List<StandInAdServer.Received> hits = server.received("/media/a.txt");
        assertEquals(2, hits.size());
        assertEquals(entry.getResponseHeaders().getFirst("ETag"), hits.get(1).header("If-None-Match"));
        assertNotNull(hits.get(1).header("If-Modified-Since"));
        entry = DiskCacheStore.INSTANCE.get(url);
        assertEquals("the 304 keeps the cached body", "hello", new String(entry.getData(), StandardCharsets.UTF_8));
        assertTrue("the 304's max-age=60 renews the entry", entry.getLocalExpire() > System.currentTimeMillis() + 50_000);

        getAndWait(url);
        assertEquals("a fresh entry answers without the server", 2, server.received("/media/a.txt").size());
    }

    /** A request in REQUEST_NETWORK_FAILED_READ_CACHE; the requests of the SDK are all DEFAULT. */
    static final class FallbackRequest extends NetworkRequest implements AdPayload<String> {
        FallbackRequest(String url) {
            super(url, RequestMethod.GET);
        }

        @Override
        public CacheMode getCacheMode() {
            return CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        }

        @Override
        public String parse(ResponseBody headers, byte[] data) {
            return new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public int getAdType() {
            return 0;
        }

        @Override
        public RequestCallback getAdInfo() {
            return null;
        }
    }

    @Test
    public void networkFailureIsAnsweredFromCacheOnlyInRequestNetworkFailedReadCache() throws Exception {
        mediaFile("b.txt");
        StandInAdServer gone = new StandInAdServer(0, media, "key").start();
        gone.setMediaMaxAgeSeconds(0);
        String url = gone.baseUrl() + "media/b.txt";
        Interceptor interceptor = AdConfig.getRequestDispatcher().store;
        assertEquals("hello", interceptor.intercept(new FallbackRequest(url)).body);
        gone.stop();

        HttpResult2 fallback = interceptor.intercept(new FallbackRequest(url));
        assertNull(fallback.error);
        assertEquals("hello", fallback.body);
        HttpResult2 plain = interceptor.intercept(new StringResponseParser(url, RequestMethod.GET));
        assertNotNull("DEFAULT reports the failure of a stale entry", plain.error);
        assertNull(plain.body);
    }

    @Test
    public void trackerUrlsArriveWithMacrosReplacedAndUserAgent() throws Exception {
        ClickTouchBean touch = new ClickTouchBean();
        touch.setCbDownX(12);
        touch.setCbDownY(-999);
        touch.setInteractionType(3);
        touch.setXMaxCcc(7);
        String macros = "?ts=__TS__&dx=__DOWN_X__&dy=__DOWN_Y__&sld=__SLD__&acc=__X_MAX_ACC__&turn=__TURN_X__";
        AdReportUtils.sendReports(Arrays.asList(server.baseUrl() + "track/queued" + macros), null, touch, "UA-1", false, true);
        AdReportUtils.sendReports(Arrays.asList(server.baseUrl() + "track/api" + macros), null, touch, "UA-2", true, false);
        await(() -> server.received("/track/").size() == 2);

        for (StandInAdServer.Received hit : server.received("/track/")) {
            String query = hit.uri.substring(hit.uri.indexOf('?'));
            assertTrue(query, query.matches("\\?ts=\\d{10}&dx=12&dy=&sld=3&acc=7&turn=__TURN_X__"));
            assertEquals(hit.uri.startsWith("/track/queued") ? "UA-1" : "UA-2", hit.header("User-Agent"));
        }
    }
}
