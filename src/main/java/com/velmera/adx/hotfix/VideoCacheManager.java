package com.velmera.adx.hotfix;

import android.content.Context;

import java.io.File;

/**
 * Entry to the video caching proxy: one proxy server per process, with its cache in the app's
 * cache folder under "video-cache".
 */
public final class VideoCacheManager {

    private static VideoCacheManager instance;
    private static VideoCacheProxy cache;

    public final Context context;

    private VideoCacheManager(Context context) {
        // Only the application context is kept, so the process-wide instance does not hold an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            // Once the instance exists, the context passed on later calls is ignored.
            instance = new VideoCacheManager(context);
        }
        return instance;
    }

    /** The proxy server, started on first use. */
    public static synchronized VideoCacheProxy getCache(Context context) {
        if (cache == null) {
            // The proxy binds its server socket in its constructor, so the first call here opens
            // it. Synchronization prevents two first calls from starting two servers.
            cache = new VideoCacheProxy(new CacheDirConfig(new File(context.getApplicationContext().getCacheDir(), "video-cache")));
        }
        return cache;
    }

    /** The URL the player should open for url: the cached file or the proxy URL. */
    public String getCacheUrl(String url) {
        return getCache(context).getUrl(true, url);
    }
}
