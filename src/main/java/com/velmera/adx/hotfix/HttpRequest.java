package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.Priority;
import com.velmera.adx.util.http.RequestMethod;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.Proxy;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sorting is defined by each implementation's compareTo.
 */
public interface HttpRequest extends ActionCallback, Comparable<HttpRequest> {

    String getIdentifier();

    String getRequestPath();

    ResponseHeaders getHeaders();

    RequestMethod getMethod();

    Proxy getProxy();

    SSLSocketFactory getSslSocketFactory();

    Priority getPriority();

    String getUrl();

    /**
     * Returns the socket timeout
     */
    int getReadTimeout();

    /**
     * Returns the connect timeout
     */
    int getConnectTimeout();

    /**
     * Returns the maximum number of retries
     */
    int getMaxRetries();

    void setBody(String body);

    void writeBody(FilterOutputStream outputStream) throws IOException;

    /**
     * Only PostStringRequest instances count as streaming unless an implementation overrides this.
     */
    default boolean isStream() {
        return this instanceof PostStringRequest;
    }

    /**
     * By default retries are allowed and caching is off.
     */
    default boolean shouldRetry() {
        return true;
    }

    default boolean shouldCache() {
        return false;
    }

    void onResponse();

    void start();

    void finish();

    void prepare();

    void cancel();

}
