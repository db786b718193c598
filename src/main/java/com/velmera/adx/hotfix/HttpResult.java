package com.velmera.adx.hotfix;

public final class HttpResult {

    public final HttpHeaders headers;
    public final Exception error;
    public final byte[] data;

    /**
     * fromCache is not stored. Only headers, data and error are kept.
     */
    public HttpResult(HttpHeaders headers, byte[] data, boolean fromCache, Exception error) {
        this.headers = headers;
        this.data = data;
        this.error = error;
    }
}
