package com.velmera.adx.hotfix;

public interface AdCache {

    /**
     * Lookup by url. NoOpSourceCache returns null for every url, so callers must handle a miss.
     */
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);
}
