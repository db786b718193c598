package com.velmera.adx.hotfix;

public interface BytesParser<T> extends CacheableRequest {

    /**
     * Turns raw response bytes into a string, with the response headers passed along for context.
     */
    String parse(HttpHeaders headers, byte[] data);
}
