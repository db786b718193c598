package com.velmera.adx.hotfix;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Settings of the video caching proxy: the cache folder, how a URL is turned into a file name, the
 * trimmer that keeps the folder within its size, the source info cache and extra request headers.
 */
public final class CacheDirConfig {

    /** Largest total size of the cache folder before the oldest files are deleted. */
    public static final long MAX_CACHE_SIZE = 512L * 1024 * 1024;

    public final File cacheDir;
    public final FileNameUtils nameHelper = new FileNameUtils();
    /**
     * MAX_CACHE_SIZE is 512 × 1024 × 1024 = 536,870,912 bytes.
     */
    public final FileCacheTrimmer trimmer = new MaxSizeTrimmer(MAX_CACHE_SIZE);
    public final SourceInfoCache sourceInfoCache = new NoOpSourceCache();
    /**
     * Collections.emptyMap is immutable; put throws UnsupportedOperationException.
     */
    public final Map<String, String> headers = Collections.emptyMap();

    public CacheDirConfig(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
