/*
 * Sends HTTP calls to the ad server: a GET whose result is dropped, and a POST of encrypted JSON
 * whose outcome goes to an AdLoadTask. Both create the AppComponents instance on first use and
 * enqueue on its RequestQueue in the same way. A request already in a queue is skipped. The
 * endpoint URLs are built once, when the class loads.
 */
package com.velmera.adx.hotfix;

import android.text.TextUtils;

import com.velmera.adx.util.http.RequestMethod;
import com.velmera.utils.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public final class AdxApi {

    public static final String CONFIG_URL;
    public static final String SERVER_URL;
    public static final String REPORT_LOG_URL;

    static {
        // All three endpoints share the base URL decoded from a constant. Each path is appended
        // directly, so the base has to end with a slash.
        String baseUrl = Base64Utils.decodeStr(AdConstants.encodedServerBaseUrl);
        CONFIG_URL = baseUrl + "api/adx/config";
        SERVER_URL = baseUrl + "api/adx/server";
        REPORT_LOG_URL = baseUrl + "api/adx/reportLog";
    }


    public static void sendGetRequest(String url, String header, boolean shouldCache, boolean expired) {
        StringRequest request = new StringRequest(url, RequestMethod.GET);

        // Without shouldCache, both cache flags keep the request's defaults and expired is
        // ignored.
        if (shouldCache) {
            request.shouldCache = true;
            request.expired = expired;
        }

        if (!TextUtils.isEmpty(header)) {
            request.headers.replace("User-Agent", header);
        }

        AppComponents appComponents = AppComponents.instance;
        // The unlocked read is the fast path. The second read under the class lock keeps two
        // threads from each creating an instance.
        if (appComponents == null) {
            synchronized (AppComponents.class) {
                appComponents = AppComponents.instance;
                if (appComponents == null) {
                    appComponents = new AppComponents();
                    AppComponents.instance = appComponents;
                }
            }
        }

        IgnoreResultCallback rc = new IgnoreResultCallback();
        RequestQueue requestQueue = appComponents.requestQueue;
        // The queue is set, the callback is attached through reset and the next sequence is taken
        // before the request is added. For example, a counter at 4 gives 5. This way the request
        // is complete once it is visible in the queue.
        if (request.isInQueue()) {
            LogUtils.logLong("w", "This request has been in the queue");
        } else {
            request.queue = requestQueue.queue;
            request.reset(rc);
            request.sequence = requestQueue.sequence.incrementAndGet();
            requestQueue.queue.add(request);
            requestQueue.requests.add(request);
        }
    }

    /**
     * Callback with empty result and error handlers, for GET requests whose response nobody reads.
     */
    public static final class IgnoreResultCallback extends RequestCallback<String> {
        @Override
        public final void onResult(ParsedResult result) {

        }

        @Override
        public final void onError(ParsedResult result) {

        }
    }

    public static void sendPostJson(String url, String requestParams, AdLoadTask callback) {
        PostStringRequest request = new PostStringRequest(url);
        // If encryption returns an empty string, no body or Content-Type is set here and the
        // request is queued as it is.
        String jsonString = CryptoUtil.encrypt(requestParams);
        if (!TextUtils.isEmpty(jsonString)) {
            boolean jsonMediaType = false;
            if (!TextUtils.isEmpty("application/json")) {
                jsonMediaType = true;
            }

            if (jsonMediaType) {
                try {
                    String charset = request.getCharset();
                    // The body is encoded in the request's charset, which the Content-Type also
                    // names. If that charset is unsupported, the platform default is used and the
                    // header omits the charset.
                    byte[] body = jsonString.getBytes(charset);
                    request.requestBody = new ByteArrayInputStream(body);
                    if (!TextUtils.isEmpty("application/json")) {
                        request.headers.replace("Content-Type", "application/json; charset=" + request.getCharset());
                    }
                } catch (UnsupportedEncodingException e) {
                    request.requestBody = new ByteArrayInputStream(jsonString.getBytes());
                    request.headers.replace("Content-Type", "application/json");
                }

            }
        }

        AppComponents appComponents = AppComponents.instance;
        if (appComponents == null) {
            synchronized (AppComponents.class) {
                appComponents = AppComponents.instance;
                if (appComponents == null) {
                    appComponents = new AppComponents();
                    AppComponents.instance = appComponents;
                }
            }
        }
        RequestQueue requestQueue = appComponents.requestQueue;
        if (request.isInQueue()) {
            LogUtils.logLong("w", "This request has been in the queue");
        } else {
            request.queue = requestQueue.queue;
            request.reset(callback);
            request.sequence = requestQueue.sequence.incrementAndGet();
            requestQueue.queue.add(request);
            requestQueue.requests.add(request);
        }

    }

}
