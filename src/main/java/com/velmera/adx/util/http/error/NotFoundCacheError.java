package com.velmera.adx.util.http.error;

/**
 * A cache-only request found no cache entry.
 */
public class NotFoundCacheError extends Exception {
}
