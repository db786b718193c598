package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.Priority;
import com.velmera.adx.util.http.RequestMethod;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.SSLSocketFactory;

/**
 * Base of every queued request: URL, method, headers, optional body and timeouts. It is in the
 * queue it was added to until a worker has run it.
 */
public abstract class NetworkRequest implements HttpRequest {
    public final ResponseHeaders headers = new ResponseHeaders();
    /**
     * Null until the request is queued; isInQueue, finish and cancel all treat null as not queued.
     */
    public BlockingQueue queue;
    /**
     * Breaks ties between equal priorities, lower first, so it must be set when the request is
     * queued.
     */
    public int sequence;
    public InputStream requestBody;
    public boolean shouldCache;
    public boolean expired;
    public int connectTimeout = AdConfig.getConnectTimeout();
    public int readTimeout = AdConfig.getReadTimeout();
    private final String url;
    private final RequestMethod method;

    public NetworkRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public boolean isInQueue() {
        return queue != null && queue.contains(this);
    }

    public String getCharset() {
        return "utf-8";
    }

    public String getRequestUrl() {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /** The URL also keys the request's cache entry. */
    @Override
    public String getIdentifier() {
        return url;
    }

    @Override
    public String getRequestPath() {
        return url;
    }

    @Override
    public ResponseHeaders getHeaders() {
        return headers;
    }

    @Override
    public RequestMethod getMethod() {
        return method;
    }

    @Override
    public Proxy getProxy() {
        return null;
    }

    @Override
    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    @Override
    public Priority getPriority() {
        return Priority.DEFAULT;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getMaxRetries() {
        // No retries by default; subclasses may override.
        return 0;
    }

    @Override
    public void setBody(String body) {
        // Encodes with getCharset(), utf-8 unless overridden. A null body throws
        // NullPointerException.
        requestBody = new ByteArrayInputStream(body.getBytes(Charset.forName(getCharset())));
    }

    /** Copies the body, if any, to the connection's output. */
    @Override
    public void writeBody(FilterOutputStream outputStream) throws IOException {
        if (requestBody == null) {
            return;
        }
        // Reads the stream to its end, so a second call writes nothing unless requestBody is
        // replaced.
        byte[] buffer = new byte[4096];
        for (int n; (n = requestBody.read(buffer)) != -1; ) {
            outputStream.write(buffer, 0, n);
        }
        outputStream.flush();
    }

    @Override
    public void onResponse() {
    }

    @Override
    public void start() {
    }

    /** Leaves the queue once a worker has run the request. */
    @Override
    public void finish() {
        if (queue != null) {
            queue.remove(this);
        }
    }

    @Override
    public void prepare() {
    }

    /** Takes a request that has not run yet out of its queue. */
    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void onEvent() {
    }

    /** Higher priority first, then the order of queueing. */
    @Override
    public int compareTo(HttpRequest other) {
        // Throws ClassCastException if other is not a NetworkRequest.
        NetworkRequest that = (NetworkRequest) other;
        // A higher ordinal sorts first: this ordinal 1 against that ordinal 2 gives 1, so this
        // comes after that.
        int byPriority = that.getPriority().ordinal() - getPriority().ordinal();
        return byPriority != 0 ? byPriority : sequence - that.sequence;
    }
}
