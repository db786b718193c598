package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.cache.CacheEntity;
import com.velmera.adx.util.http.cache.DiskCacheStore;

public final class CacheManager implements MarkerInterface {

    /**
     * Shared instance, created lazily under a lock on this class by
     * AdConfig.createRequestQueue.
     */
    public static CacheManager instance;

    public final CacheStore<CacheEntity> store;

    public final NetworkClient network;

    public CacheManager(DiskCacheStore store, NetworkClient network) {
        this.store = store;
        this.network = network;
    }
}
