/*
 * Holds a positive size limit for a FileCacheTrimmer; the constructor throws
 * IllegalArgumentException for zero or a negative value.
 */
package com.velmera.adx.hotfix;

/**
 * 构造最大限制缓存
 */
public final class MaxSizeTrimmer extends FileCacheTrimmer {

    public final long maxSize;

    public MaxSizeTrimmer(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

}
