package com.velmera.adx.hotfix;

/**
 * Cache that stores nothing. get always returns null and put discards its input.
 */
public final class NoOpSourceCache implements SourceInfoCache {

    @Override
    public final SourceInfo get(String url) {
        return null;
    }

    @Override
    public final void put(String url, SourceInfo sourceInfo) {
    }
}
