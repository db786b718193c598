package com.velmera.adx.util.sketch;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.adx.util.sketch.request.FailedCause;
import com.velmera.adx.util.sketch.request.ImageFrom;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image loader: images are downloaded on its own pool, decoded, kept in a memory cache (an
 * eighth of the app's memory class) and handed back on the main thread.
 */
public final class SketchManager {

    /** The answer of one load, always on the main thread. */
    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, ImageFrom from, String mimeType);

        void onFailed(FailedCause cause);
    }

    private static final class Entry {
        final Bitmap bitmap;
        final String mimeType;

        Entry(Bitmap bitmap, String mimeType) {
            this.bitmap = bitmap;
            this.mimeType = mimeType;
        }
    }

    /**
     * At most three downloads run at once. Further loads wait in the queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    /**
     * volatile so the double-checked creation in memoryCache publishes a fully built cache.
     */
    private static volatile LruCache<String, Entry> memoryCache;
    private static volatile boolean debug;

    private SketchManager() {
    }

    /** Sets up the memory cache; with debug on, every load is logged. */
    public static void initConfig(Context context, boolean debug) {
        SketchManager.debug = debug;
        memoryCache(context);
    }

    /**
     * Only the first context is used. Later calls return the existing cache.
     */
    private static LruCache<String, Entry> memoryCache(Context context) {
        if (memoryCache == null) {
            synchronized (SketchManager.class) {
                if (memoryCache == null) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Size limit in bytes, an eighth of the memory class: 192 MB gives 25 165 824
                    // bytes. Without an ActivityManager, 16 MB is assumed.
                    int memoryClassMb = am != null ? am.getMemoryClass() : 16;
                    memoryCache = new LruCache<String, Entry>(memoryClassMb * 1024 * 1024 / 8) {
                        @Override
                        protected int sizeOf(String key, Entry value) {
                            // Counted in bytes to match the limit.
                            return value.bitmap.getByteCount();
                        }
                    };
                }
            }
        }
        return memoryCache;
    }

    /** Loads the image at url, from memory when it is there (answered at once), else over the network. */
    public static void load(Context context, String url, LoadCallback callback) {
        // Answered on the calling thread before load returns, without posting.
        if (StringUtils.isEmpty(url)) {
            callback.onFailed(FailedCause.URI_INVALID);
            return;
        }
        LruCache<String, Entry> cache = memoryCache(context);
        Entry cached = cache.get(url);
        // A recycled bitmap is not returned. The image is loaded again and the entry replaced.
        if (cached != null && !cached.bitmap.isRecycled()) {
            log("memory hit ", url);
            // Memory hits are answered on the calling thread, before load returns.
            callback.onLoaded(cached.bitmap, ImageFrom.MEMORY_CACHE, cached.mimeType);
            return;
        }
        // Loads are not merged: two loads of one url each download it.
        POOL.execute(() -> {
            FailedCause failure = null;
            Entry entry = null;
            try {
                entry = download(url);
                if (entry == null) {
                    failure = FailedCause.DECODE_FAIL;
                } else {
                    cache.put(url, entry);
                }
            } catch (MalformedURLException e) {
                failure = FailedCause.URI_INVALID;
            } catch (Exception e) {
                AdLogger.logWarning("image download failed: " + url, e);
                failure = FailedCause.DOWNLOAD_FAIL;
            }
            log("loaded ", url, failure == null ? "" : " " + failure);
            final FailedCause cause = failure;
            final Entry result = entry;
            // Results from the pool always reach the callback through the main handler.
            ThreadBridge.getMainHandler().post(() -> {
                if (cause != null) {
                    callback.onFailed(cause);
                } else {
                    callback.onLoaded(result.bitmap, ImageFrom.NETWORK, result.mimeType);
                }
            });
        });
    }

    /** The decoded image, or null when the bytes are no image. */
    private static Entry download(String url) throws Exception {
        URLConnection conn = new URL(url).openConnection();
        // Connecting and each read give up after 10 seconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // A status of 400 or more is thrown as an IOException, so it is reported as
            // DOWNLOAD_FAIL.
            if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is held in memory before decoding.
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // options receives the decoded image's MIME type in outMimeType.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                return null;
            }
            // The decoder's MIME type is preferred. The Content-Type header is the fallback and
            // may be null.
            return new Entry(bitmap, options.outMimeType != null ? options.outMimeType : conn.getContentType());
        } finally {
            // Disconnects on every path, including the thrown status error.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }

    private static void log(String... parts) {
        if (debug) {
            AdLogger.logDebug("sketch", String.join("", parts));
        }
    }
}
