/*
 * Answers a queued request from a cache store, from the network, or from both, depending on its
 * cache mode, and then parses the outcome into a ParsedResult. Some modes return the stored
 * CacheEntity directly, one mode fails with NotFoundCacheError when nothing is stored, and the
 * rest connect. Before connecting to revalidate a stored entry, it adds If-None-Match and
 * If-Modified-Since validators. A 304 merges the new headers into the stored ones and reuses the
 * stored body. A response with a body replaces the stored data or creates a new entry. A network
 * error in REQUEST_NETWORK_FAILED_READ_CACHE mode falls back to the stored entry.
 */
package com.velmera.adx.hotfix;

import android.text.TextUtils;

import com.velmera.adx.util.http.RequestMethod;
import com.velmera.adx.util.http.cache.CacheEntity;
import com.velmera.adx.util.http.error.NotFoundCacheError;
import com.velmera.adx.util.http.error.ParseError;
import com.velmera.adx.util.http.rest.CacheMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CacheInterceptor implements Interceptor {
    /**
     * Provides both the store, which gets and saves by request identifier, and the network used to
     * connect.
     */
    public final CacheManager cacheManager;

    public CacheInterceptor(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public final ParsedResult intercept(QueuedRequest request) {
        CacheMode mode = request.getCacheMode();
        String cacheKey = request.getIdentifier();
        CacheEntity entity = cacheManager.store.get(cacheKey);
        // The switch works on ordinal positions, so reordering the CacheMode constants changes
        // which branch each mode takes; ordinal 0 falls to default.
        int ordinal = mode.ordinal();
        String parsed = null;
        boolean fromCache = true;
        HttpResult result;
        // break resolve keeps the result already built and skips the network. break network
        // connects without touching validator headers. A plain break from the switch adds
        // validators first, then connects.
        resolve:
        {
            network:
            {
                switch (ordinal) {
                    // With a stored entry this mode revalidates it through the validators; without
                    // one it connects plainly.
                    case 1:
                        if (entity != null) {
                            break;
                        }
                        break network;
                    // A stored entry is returned without any expiry check; without one the request
                    // goes to the network.
                    case 2:
                        if (entity == null) {
                            break network;
                        }
                        result = new HttpResult(entity.getResponseHeaders(), entity.getData(), true, null);
                        break resolve;
                    // Cache only: the network is never used, and a missing entry becomes a
                    // NotFoundCacheError result.
                    case 3:
                        if (entity == null) {
                            result = new HttpResult(null, null, true, new NotFoundCacheError());
                            break resolve;
                        }
                        result = new HttpResult(entity.getResponseHeaders(), entity.getData(), true, null);
                        break resolve;
                    // Always connects and leaves any validator headers on the request as they are.
                    case 4:
                        break network;
                    default:
                        if (entity != null) {
                            // Example: with localExpire 10000 the entry is served at time 9000. At
                            // time 10000 the test fails and the entry is revalidated over the
                            // network.
                            if (entity.getLocalExpire() > System.currentTimeMillis()) {
                                result = new HttpResult(entity.getResponseHeaders(), entity.getData(), true, null);
                                break resolve;
                            }
                            break;
                        }
                        break network;
                }
                // 根据缓存附加条件请求头
                if (entity == null) {
                    request.getHeaders().values.remove("If-None-Match");
                    request.getHeaders().values.remove("If-Modified-Since");
                } else {
                    // Reaching this point means a stored entry exists, so its saved headers supply
                    // the validators.
                    ResponseHeaders cachedHeaders = entity.getResponseHeaders();
                    // The stored ETag is sent back unchanged so the server can answer 304 when the
                    // resource is the same.
                    String eTag = (String) cachedHeaders.getFirst("ETag");
                    if (eTag != null) {
                        request.getHeaders().replace("If-None-Match", eTag);
                    }
                    // Only a positive Last-Modified time is turned into If-Modified-Since.
                    long lastModified = cachedHeaders.getDateHeader("Last-Modified");
                    if (lastModified > 0L) {
                        MultiValueMap requestHeaders = request.getHeaders();
                        Date date = new Date(lastModified);
                        // A new formatter is built on each call because SimpleDateFormat is not
                        // thread-safe; US locale and GMT give the HTTP date form.
                        DateFormat format = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
                        format.setTimeZone(HttpUtils.gmtTimeZone);
                        requestHeaders.replace("If-Modified-Since", format.format(date));
                    }
                }
            }
            HttpResponse response = cacheManager.network.connect(request);
            HttpHeaders responseHeaders = response.headers;
            Exception error = response.exception;
            byte[] body;
            if (error == null) {
                RequestMethod method = request.getMethod();
                // The status comes from a ResponseCode header; a missing or unparseable value
                // leaves 0, which counts as a response with a body.
                String code = (String) ((ResponseHeaders) responseHeaders).getFirst("ResponseCode");
                int responseCode = 0;
                try {
                    responseCode = Integer.parseInt(code);
                } catch (Exception e) {
                }
                // HEAD 请求及 1xx/204/205/3xx 响应不读取响应体
                boolean hasBody = method != RequestMethod.HEAD
                        && !(100 <= responseCode && responseCode < 200 || responseCode == 204 || responseCode == 205
                        || 300 <= responseCode && responseCode < 400);
                if (hasBody) {
                    body = null;
                    try {
                        InputStream stream = response.stream;
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        // Reads the stream in 4096-byte chunks until read returns -1; an
                        // IOException becomes the response error, so the body is dropped.
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = stream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        output.close();
                        body = output.toByteArray();
                    } catch (IOException e) {
                        error = e;
                    }
                } else {
                    body = null;
                }
            } else {
                body = null;
            }
            // The response is closed on every path before the result is assembled, so the stream
            // must not be used after this.
            FileUtils.closeQuietly(response);
            CacheMode requestMode = request.getCacheMode();
            ResponseHeaders httpHeaders = (ResponseHeaders) responseHeaders;
            HttpHeaders resultHeaders = httpHeaders;
            String code = (String) httpHeaders.getFirst("ResponseCode");
            int responseCode = 0;
            try {
                responseCode = Integer.parseInt(code);
            } catch (Exception e) {
            }
            if (error == null) {
                // A 304 with no stored entry gets an empty body; with an entry, the stored body is
                // returned with refreshed headers and expiry.
                if (responseCode == 304) {
                    if (entity == null) {
                        body = new byte[0];
                    } else {
                        // 合并新的响应头到缓存的响应头
                        MultiValueMap cachedHeaders = entity.getResponseHeaders();
                        // Each header key in the new response replaces every cached value for that
                        // key; keys absent from the response keep their cached values.
                        for (String key : httpHeaders.values.keySet()) {
                            List values = httpHeaders.getValues(key);
                            cachedHeaders.values.remove(key);
                            for (Object value : values) {
                                cachedHeaders.add(key, value);
                            }
                        }
                        resultHeaders = entity.getResponseHeaders();
                        entity.setLocalExpire(HttpUtils.computeCacheExpiry(resultHeaders));
                        body = entity.getData();
                    }
                } else if (body != null) {
                    if (entity == null) {
                        int modeOrdinal = requestMode.ordinal();
                        // Every mode except ordinals 0 and 4 stores the response even when the
                        // server forbids caching.
                        boolean forceCache = modeOrdinal != 0 && modeOrdinal != 4;
                        List cacheControl = httpHeaders.getValues("Cache-Control");
                        if (cacheControl == null) {
                            cacheControl = httpHeaders.getValues("Pragma");
                        }
                        String directives = TextUtils.join(",", cacheControl == null ? new ArrayList() : cacheControl);
                        if (!forceCache && directives != null
                                && (directives.contains("no-cache") || directives.contains("no-store"))) {
                            entity = null;
                        } else {
                            long expires = HttpUtils.computeCacheExpiry(resultHeaders);
                            entity = new CacheEntity();
                            entity.setData(body);
                            entity.setLocalExpire(expires);
                            entity.setResponseHeaders(httpHeaders);
                        }
                        // A body fresh from the network is never marked as coming from the cache,
                        // whether or not it was stored.
                        fromCache = false;
                    } else {
                        // 合并新的响应头到缓存的响应头
                        MultiValueMap cachedHeaders = entity.getResponseHeaders();
                        for (String key : httpHeaders.values.keySet()) {
                            List values = httpHeaders.getValues(key);
                            cachedHeaders.values.remove(key);
                            for (Object value : values) {
                                cachedHeaders.add(key, value);
                            }
                        }
                        // Unlike the 304 path, the stored data is replaced with the new body after
                        // the headers merge.
                        entity.setLocalExpire(HttpUtils.computeCacheExpiry(resultHeaders));
                        entity.setData(body);
                        fromCache = false;
                    }
                } else {
                    // No body and no 304, as with HEAD or 204: the result counts as network, and
                    // an existing entry is saved again unchanged.
                    fromCache = false;
                }
                if (entity != null) {
                    // Saved under the same identifier used for the lookup, so the next request
                    // with that identifier finds it.
                    cacheManager.store.save(entity, request.getIdentifier());
                }
            } else if (requestMode == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE && entity != null) {
                // The network error is dropped and the stored headers and body are served;
                // fromCache stays true.
                resultHeaders = entity.getResponseHeaders();
                body = entity.getData();
                error = null;
            } else {
                // Other failures keep their error and a null body, so parsing is skipped below.
                fromCache = false;
            }
            result = new HttpResult(resultHeaders, body, fromCache, error);
        }
        HttpHeaders headers = result.headers;
        Exception exception = result.error;
        byte[] data = result.data;
        // Parsing runs only when no error was recorded. Any Throwable from parse, including
        // errors, becomes a ParseError, and parsed stays null.
        if (exception == null) {
            try {
                parsed = request.parse(headers, data);
            } catch (Throwable e) {
                exception = new ParseError("Parse data error: " + e.getMessage());
            }
        }
        return new ParsedResult<>(request, headers, parsed, exception);
    }
}
