/*
 * HTTP request that also exposes its URL and cache mode.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.rest.CacheMode;

public interface CacheableRequest extends HttpRequest {
    String getUrl();
    CacheMode getCacheMode();
}
