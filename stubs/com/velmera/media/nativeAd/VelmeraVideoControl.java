/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.nativeAd;

public interface VelmeraVideoControl {
    void setVideoMute(boolean mute);

    void startVideo();

    void pauseVideo();

    long getVideoDuration();
}
