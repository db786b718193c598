/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media.nativeAd;

public interface VelmeraNativeAppInfo {
    String getAppName();

    String getAppVersion();

    String getPublisher();

    String getAppPermissonUrl();

    String getAppPrivacyUrl();

    String getFunctionUrl();
}
