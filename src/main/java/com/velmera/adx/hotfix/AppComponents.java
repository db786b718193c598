package com.velmera.adx.hotfix;

/**
 * Takes the request queue and download dispatcher from AdConfig at construction. instance is
 * volatile so a published value is visible across threads.
 */
public final class AppComponents {

    public static volatile AppComponents instance;
    public final RequestQueue requestQueue = AdConfig.getRequestQueue();
    public final DownloadDispatcher downloadDispatcher = AdConfig.getDownloadDispatcher();
}
