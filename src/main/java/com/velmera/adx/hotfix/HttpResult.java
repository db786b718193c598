package com.velmera.adx.hotfix;

public final class HttpResult {

    public final HttpHeaders body;
    public final Exception error;
    public final byte[] data;

    /**
     * flag is not stored. Only body, data and error are kept.
     */
    public HttpResult(HttpHeaders body, byte[] data, boolean flag, Exception error) {
        this.body = body;
        this.data = data;
        this.error = error;
    }
}
