package com.velmera.adx.util.http.rest;

/**
 * How a request uses the HTTP cache. CacheInterceptor branches on the ordinal, so the order of
 * the constants is part of the behaviour.
 */
public enum CacheMode {
    /** A fresh entry answers; a stale one is revalidated; no-cache and no-store are honoured. */
    DEFAULT,
    /** Network with conditional headers; the entry answers when the network fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE,
    /** Any entry answers; without one the network does. */
    IF_NONE_CACHE_REQUEST_NETWORK,
    /** Only the entry answers; without one the result is a NotFoundCacheError. */
    ONLY_READ_CACHE,
    /** Network without conditional headers; no-cache and no-store are honoured. */
    ONLY_REQUEST_NETWORK
}
