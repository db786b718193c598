package com.velmera.adx.hotfix;

public interface SourceInfoCache {

    /**
     * Lookup by url. NoOpSourceCache returns null for every url, so callers must handle a miss.
     */
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);
}
