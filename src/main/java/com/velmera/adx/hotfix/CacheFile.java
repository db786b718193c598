/*
 * Contract for a cached file exposing its key, file name and length, plus release.
 */
package com.velmera.adx.hotfix;

public interface CacheFile extends ActionCallback {

    String getKey();

    String getFileName();

    long getLength();

    void release();

}
