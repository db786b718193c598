/*
 * Shares one caching proxy per URL among concurrent client sockets. Each processRequest lazily
 * creates a ProxyCacheImpl, an HTTP source plus a disk cache file named from the URL, counts
 * itself as a client, serves the request and then releases it. The last release shuts the proxy
 * down and clears it, so the next request builds a fresh one. Cache progress from the proxy goes
 * through CacheProgressDispatcher, which reposts it to the main looper and fans it out to the
 * listeners.
 */
package com.velmera.adx.hotfix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velmera.adx.util.media.cache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProxyCacheSession {

    public final String url;

    public final CacheDirConfig config;

    public final CacheProgressDispatcher listeners;

    /**
     * Number of requests currently using cacheProxy; changed only while holding this session's
     * lock.
     */
    public final AtomicInteger clientCount = new AtomicInteger(0);

    public volatile ProxyCacheImpl cacheProxy;

    public ProxyCacheSession(String url, CacheDirConfig config) {
        // The list is reachable only through the dispatcher; copy-on-write lets the main thread
        // iterate while other threads add.
        final CopyOnWriteArrayList<FileReadyCallback> onCacheAvailableListeners = new CopyOnWriteArrayList<>();
        this.url = Preconditions.requireNonNull(url);
        this.config = Preconditions.requireNonNull(config);
        this.listeners = new CacheProgressDispatcher(url, onCacheAvailableListeners);
    }

    public final void processRequest(ProxyRequest request, Socket socket) throws ProxyCacheException, IOException {
        synchronized (this) {
            // Creation happens under the session lock, so concurrent first requests do not build
            // two proxies. The count is taken under the same lock, so a finishing request cannot
            // release the proxy before this one uses it.
            cacheProxy = cacheProxy == null ? newCacheProxy() : cacheProxy;
            clientCount.incrementAndGet();
        }
        try {
            cacheProxy.processRequest(request, socket);
        } finally {
            // In finally so a failed request still gives up its share of the proxy.
            release();
        }
    }

    private ProxyCacheImpl newCacheProxy() throws ProxyCacheException {
        HttpUrlSource source = new HttpUrlSource(url, config.sourceInfoCache, config.headers);
        // Every session for the same URL maps to the same file name, so a rebuilt proxy reuses
        // what is already cached on disk.
        File cacheFile = new File(config.cacheDir, config.nameHelper.buildFileName(url));
        DiskCache cache = new DiskCache(cacheFile, config.trimmer);
        ProxyCacheImpl proxyCache = new ProxyCacheImpl(source, cache);
        proxyCache.listener = listeners;
        return proxyCache;
    }

    /**
     * Example: two overlapping requests raise the count to 2; the first release drops it to 1 and
     * the second to 0, which shuts the proxy down.
     */
    public final synchronized void release() {
        if (clientCount.decrementAndGet() <= 0) {
            cacheProxy.shutdown();
            cacheProxy = null;
        }
    }

    public static final class CacheProgressDispatcher extends Handler implements FileReadyCallback {

        public final List<FileReadyCallback> listeners;

        public CacheProgressDispatcher(String url, CopyOnWriteArrayList<FileReadyCallback> listeners) {
            super(Looper.getMainLooper());
            this.listeners = listeners;
        }

        @Override
        public final void onCacheAvailable(File file, int percentsAvailable) {
            // obtainMessage takes a pooled Message; the percentage goes in arg1 and the file in
            // obj, and handleMessage unpacks both.
            Message message = obtainMessage();
            message.arg1 = percentsAvailable;
            message.obj = file;
            sendMessage(message);
        }

        @Override
        public final void handleMessage(Message msg) {
            for (FileReadyCallback listener : listeners) {
                listener.onCacheAvailable((File) msg.obj, msg.arg1);
            }
        }
    }
}
