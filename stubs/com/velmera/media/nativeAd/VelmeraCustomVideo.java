/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.nativeAd;

public interface VelmeraCustomVideo {
    String getVideoUrl();

    int getVideoWidth();

    int getVideoHeight();

    String getCoverUrl();

    String getMaterialId();

    void reportVideoStart();

    void reportVideoResume();

    void reportVideoPause();

    void reportVideoComplete();

    void reportVideoProgress(long current, long total);

    void reportVideoError();
}
