package com.velmera.adx.hotfix;

public interface BytesParser<T> extends CacheableRequest {

    /**
     * Turns raw response bytes into a string, with the response body passed along for context.
     */
    String parse(ResponseBody bodyAdapter, byte[] data);
}
