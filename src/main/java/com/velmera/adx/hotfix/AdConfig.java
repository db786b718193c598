/*
 * Holds process-wide networking settings and lazily builds the shared download dispatcher and
 * request queue. init stores the first Application and a CookieManager backed by DiskCookieStore
 * that accepts all cookies, then takes any positive connect and read timeouts from the
 * LimoConfigManager config. getDownloadDispatcher and getRequestQueue each build their object on
 * first call under the AdConfig class lock and return the same one afterwards. getApplication
 * throws until init has run, so init must be called first.
 */
package com.velmera.adx.hotfix;

import android.app.Application;

import com.velmera.adx.util.http.cache.DiskCacheStore;
import com.velmera.adx.util.http.cookie.DiskCookieStore;

import java.net.CookieManager;
import java.net.CookiePolicy;

public final class AdConfig {
    /**
     * Request worker count, processors plus one. A positive lmThreadCount replaces it if that
     * happens before the request queue is built.
     */
    public static int poolSize = (Runtime.getRuntime().availableProcessors() + 1);
    /**
     * Worker count handed to each new DownloadDispatcher.
     */
    public static final int downloadWorkerCount = 3;
    public static Application application;
    public static CookieManager cookieManager;

    /**
     * These defaults stay in place whenever the config value is zero or negative.
     */
    public static int connectTimeout = 3000;
    public static int readTimeout = 3000;

    public static DownloadDispatcher downloadDispatcher;
    public static RequestQueue requestQueue;

    public static void init(Application application) {
        // Only the first call stores the Application and builds the cookie manager. Later calls
        // keep both but still re-read the timeouts below.
        if (AdConfig.application == null) {
            AdConfig.application = application;
            cookieManager = new CookieManager(DiskCookieStore.INSTANCE, CookiePolicy.ACCEPT_ALL);
        }
        // The value is fetched again from LimoConfigManager on each check. For example,
        // lmConnectTimeout 0 keeps 3000, while 5000 replaces it.
        if (LimoConfigManager.getInstance().getConfig().getLmConnectTimeout() > 0) {
            connectTimeout = LimoConfigManager.getInstance().getConfig().getLmConnectTimeout();
        }
        if (LimoConfigManager.getInstance().getConfig().getLmReadTimeout() > 0) {
            readTimeout = LimoConfigManager.getInstance().getConfig().getLmReadTimeout();
        }
    }

    public static Application getApplication() {
        // Throws an Error instead of returning null when init has not stored an Application.
        if (application == null) {
            throw new ExceptionInInitializerError("Please invoke DRSdk.initialize() on Application#onCreate()");
        }

        return application;
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    public static DownloadDispatcher getDownloadDispatcher() {
        // Uses the same AdConfig class lock as getRequestQueue, so concurrent first callers share
        // one instance. A direct call to createDownloadDispatcher bypasses this cache.
        synchronized (AdConfig.class) {
            if (downloadDispatcher == null)
                downloadDispatcher = createDownloadDispatcher();

            return downloadDispatcher;
        }
    }

    public static RequestQueue getRequestQueue() {
        synchronized (AdConfig.class) {
            if (requestQueue == null)
                requestQueue = createRequestQueue();

            return requestQueue;
        }
    }

    /**
     * Shares a single FileDownloader. Any existing workers are told to quit and are interrupted, then
     * every slot gets a newly started DownloadWorker on the same queues.
     */
    public static DownloadDispatcher createDownloadDispatcher() {
        NetworkClient client = NetworkExecutor.getClient();
        FileDownloader queue;
        // The FileDownloader singleton is built once under its class lock. After that the client
        // fetched above goes unused, and every dispatcher reuses the first downloader.
        synchronized (FileDownloader.class) {
            if (FileDownloader.instance == null) {
                FileDownloader.instance = new FileDownloader(client);
            }
            queue = FileDownloader.instance;
        }
        final DownloadDispatcher downloadDispatcher = new DownloadDispatcher(
                queue,
                downloadWorkerCount
        );
        // Stops any workers the dispatcher constructor may have put in the array before their
        // slots are overwritten.
        for (final DownloadWorker request : downloadDispatcher.workers) {
            if (request != null) {
                request.quit = true;
                request.interrupt();
            }
        }
        for (int i = 0; i < downloadDispatcher.workers.length; i++) {
            downloadDispatcher.workers[i] = new DownloadWorker(
                    downloadDispatcher.pendingQueue,
                    downloadDispatcher.priorityQueue,
                    downloadDispatcher.downloader
            );
            downloadDispatcher.workers[i].start();
        }
        return downloadDispatcher;
    }

    /**
     * Shares a single CacheManager. Existing workers are stopped and interrupted, then each of the
     * workers.length slots gets a newly started RequestWorker.
     */
    public static RequestQueue createRequestQueue() {
        NetworkClient client = NetworkExecutor.getClient();
        CacheManager cacheManager;
        synchronized (CacheManager.class) {
            if (CacheManager.instance == null) {
                CacheManager.instance = new CacheManager(DiskCacheStore.INSTANCE, client);
            }
            cacheManager = CacheManager.instance;
        }
        // poolSize is read at this moment. A later change to it does not resize a queue that was
        // already built.
        final RequestQueue requestQueue = new RequestQueue(
                new CacheInterceptor(cacheManager),
                poolSize);
        for (final RequestWorker request : requestQueue.workers) {
            if (request != null) {
                request.stopped = true;
                request.interrupt();
            }
        }
        for (int i = 0; i < requestQueue.workers.length; i++) {
            requestQueue.workers[i] = new RequestWorker(requestQueue.queue,
                    requestQueue.requests,
                    requestQueue.interceptor);
            requestQueue.workers[i].start();
        }
        return requestQueue;
    }
}
