/*
 * Base for network requests whose response bytes are parsed into T and which report a URL and
 * cache mode. The URL is the request URL, and the mode is always DEFAULT.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.RequestMethod;
import com.velmera.adx.util.http.rest.CacheMode;

public abstract class AbstractCacheableRequest<T> extends NetworkRequest implements BytesParser<T>, CacheableRequest {
    public final CacheMode cacheMode = CacheMode.DEFAULT;

    public AbstractCacheableRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public final String getUrl() {
        return getRequestUrl();
    }

    @Override
    public final CacheMode getCacheMode() {
        return this.cacheMode;
    }
}
