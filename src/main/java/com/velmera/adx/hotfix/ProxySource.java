package com.velmera.adx.hotfix;

import com.velmera.adx.util.media.cache.ProxyCacheException;

/**
 * Content source for local proxy.
 */
public interface ProxySource {

    void open() throws ProxyCacheException;

    void close() throws ProxyCacheException;

    /**
     * available and read use long values, so sizes and offsets past the int range fit.
     */
    long available() throws ProxyCacheException;

    boolean isReady();

    void write(byte[] data, int length) throws ProxyCacheException;

    int read(byte[] buffer, long offset) throws ProxyCacheException;

}
