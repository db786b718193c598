package com.velmera.adx.hotfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velmera.adserver.StandInAdServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheProxyTest {
    private static final int MB = 1024 * 1024;
    private static StandInAdServer server;
    private static byte[] video;
    private static byte[] shortVideo;

    @BeforeClass
    public static void startServer() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        // Over 1 MB, so pre-cache stops early on it. The extra 1234 bytes leave a last 8192-byte
        // read that is only partly filled.
        video = new byte[3 * MB + 1234];
        // 200,000 bytes is under 1 MB, so pre-cache reads it to its end.
        shortVideo = new byte[200_000];
        // Fixed seeds give the same bytes each run; different seeds keep the two files from
        // matching.
        new Random(7).nextBytes(video);
        new Random(8).nextBytes(shortVideo);
        Files.write(new File(media, "clip.mp4").toPath(), video);
        Files.write(new File(media, "short.mp4").toPath(), shortVideo);
        // Listens on the port of the SDK's default server URL, so SDK requests reach this server.
        // The class shares one server across tests, so origin hit counts add up across them.
        server = new StandInAdServer(URI.create(AdConstants.SERVER_BASE_URL).getPort(), media, "k").start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static int originHits() {
        // Counts requests that reached the origin for any media file.
        return server.received("/media/").size();
    }

    /** Returns the body; the status and Content-Range go to info. */
    private static byte[] fetch(String url, String range, StringBuilder info) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        // With no Content-Range header this appends "null", so a plain 200 reads "200 null".
        info.append(c.getResponseCode()).append(' ').append(c.getHeaderField("Content-Range"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void proxyStreamsTheVideoWholeThenFromDiskAndAnswersRanges() throws Exception {
        VideoCacheManager manager = VideoCacheManager.getInstance(RuntimeEnvironment.getApplication());
        String url = server.baseUrl() + "media/clip.mp4";
        String proxyUrl = manager.getCacheUrl(url);
        // The first URL handed out points at the local proxy on loopback.
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));

        StringBuilder info = new StringBuilder();
        assertArrayEquals(video, fetch(proxyUrl, null, info));
        assertEquals("200 null", info.toString());
        int hits = originHits();
        assertTrue(hits > 0);
        // After one full pass, the same URL is mapped to the finished file on disk.
        assertTrue("the complete file is handed out", manager.getCacheUrl(url).startsWith("file:"));

        info.setLength(0);
        assertArrayEquals(video, fetch(proxyUrl, null, info));
        assertEquals("served from the disk file", hits, originHits());

        // A range on a video not cached yet waits for the fetch to reach it.
        String other = manager.getCacheUrl(url + "?v=2");
        info.setLength(0);
        byte[] tail = fetch(other, "bytes=2000000-", info);
        // The clip is 3 * 1048576 + 1234 = 3146962 bytes, so this reads "206 bytes
        // 2000000-3146961/3146962".
        assertEquals("206 bytes 2000000-" + (video.length - 1) + "/" + video.length, info.toString());
        assertArrayEquals(Arrays.copyOfRange(video, 2_000_000, video.length), tail);
    }

    /**
     * Returns null when waitForIt is false and the callback has not run yet. When waiting, it
     * polls every 20 ms for up to 10 s.
     */
    private static Boolean preCache(VideoCacheProxy source, String url, boolean waitForIt) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        VideoPreloader.SingletonHolder.INSTANCE.startDownload(source, url, "test", (ok, e) -> result.set(ok));
        for (long end = System.currentTimeMillis() + 10_000; waitForIt && result.get() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void preCacheFillsTheFirstMegabyteThenCountsAsCached() throws Exception {
        VideoCacheProxy source = VideoCacheManager.getCache(RuntimeEnvironment.getApplication());
        String url = server.baseUrl() + "media/clip.mp4?pre=1";
        assertEquals(Boolean.TRUE, preCache(source, url, true));
        File done = new File(source.cacheConfig.cacheDir, FileNameUtils.buildFileName(url));
        // The file may still carry the .download suffix when only the first part has been fetched.
        File cached = done.exists() ? done : new File(done.getPath() + ".download");
        assertTrue(cached.length() >= MB);
        byte[] head = Arrays.copyOf(Files.readAllBytes(cached.toPath()), MB);
        assertArrayEquals(Arrays.copyOf(video, MB), head);

        int hits = originHits();
        // Not waited for: TRUE here means the callback ran before startDownload returned, with no
        // new origin request.
        assertEquals("1 MB on disk counts as cached at once", Boolean.TRUE, preCache(source, url, false));
        assertEquals(hits, originHits());

        // A video shorter than the limit is read to its end, then handed out as a local file.
        String shortUrl = server.baseUrl() + "media/short.mp4";
        assertEquals(Boolean.TRUE, preCache(source, shortUrl, true));
        hits = originHits();
        assertEquals(Boolean.TRUE, preCache(source, shortUrl, false));
        assertEquals(hits, originHits());
    }

    @Test
    public void aSecondPreCacheWhileTheFirstRunsGetsItsResultToo() throws Exception {
        VideoCacheProxy source = VideoCacheManager.getCache(RuntimeEnvironment.getApplication());
        String url = server.baseUrl() + "media/clip.mp4?twice=1";
        // Started without waiting, so the second call below arrives while this one still runs.
        preCache(source, url, false);
        assertEquals(Boolean.TRUE, preCache(source, url, true));
    }

    @Test
    public void urlsWithAnAccentedCharacterGetTheirOwnFullDigest() throws Exception {
        String a = "http://example.com/vid\u00e9o.mp4?v=1";
        String b = "http://example.com/vid\u00e9o.mp4?v=2";
        assertNotEquals(FileNameUtils.buildFileName(a), FileNameUtils.buildFileName(b));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(a.getBytes(StandardCharsets.UTF_8));
        // An MD5 of the UTF-8 bytes, as 32 upper-case hex digits with leading zeros kept, plus
        // ".mp4".
        assertEquals(String.format("%032X", new BigInteger(1, md5)) + ".mp4", FileNameUtils.buildFileName(a));
    }
}
