package com.velmera.adx.hotfix;

import android.text.TextUtils;

import com.velmera.adx.util.http.RequestMethod;
import com.velmera.adx.util.http.rest.CacheMode;

public abstract class AbstractCacheableRequest<T> extends NetworkRequest implements BytesParser<T>, CacheableRequest {
    /**
     * Always DEFAULT, and final, so subclasses cannot change it.
     */
    public final CacheMode cacheMode = CacheMode.DEFAULT;

    public AbstractCacheableRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public final String getUrl() {
        String fullUrl = null;
        // fullUrl is never assigned, so the request URL from getRequestUrl() is always returned.
        if (TextUtils.isEmpty(fullUrl)) {
            String baseUrl = getRequestUrl();
            return baseUrl;
        }
        return fullUrl;
    }

    @Override
    public final CacheMode getCacheMode() {
        return this.cacheMode;
    }
}
