package com.velmera.adx.util.media.cache;

/**
 * Error of the local video caching proxy: reading the source, writing or reading the cache file.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
