package com.velmera.adx.hotfix;

import com.velmera.adx.util.media.cache.ProxyCacheException;

/**
 * Storage the local proxy caches a source in: write appends, read reads at an offset.
 */
public interface ProxyCacheStorage {

    void complete() throws ProxyCacheException;

    void close() throws ProxyCacheException;

    /**
     * available and read use long values, so sizes and offsets past the int range fit.
     */
    long available() throws ProxyCacheException;

    boolean isCompleted();

    /**
     * Appends the first length bytes of data.
     */
    void write(byte[] data, int length) throws ProxyCacheException;

    /**
     * Returns the count of bytes read; ProxyCacheImpl takes -1 as the end of the data.
     */
    int read(byte[] buffer, long offset) throws ProxyCacheException;

}
