/*
 * Random-access byte source with seek, buffered read, length and close, all failing with
 * ProxyCacheException.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.media.cache.ProxyCacheException;

public interface SeekableSource {
    void close() throws ProxyCacheException;

    long length() throws ProxyCacheException;

    void seek(long pos) throws ProxyCacheException;

    int read(byte[] buffer) throws ProxyCacheException;
}
