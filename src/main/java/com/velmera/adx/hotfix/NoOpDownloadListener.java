package com.velmera.adx.hotfix;

/**
 * Adds no behaviour of its own to LocationFetcher.LocationCallback.
 */
public final class NoOpDownloadListener implements LocationFetcher.LocationCallback {
}
