/* Stand-in for the maker's common device library (not served by any registry): only what the SDK calls. */
package com.velmera.common.device;

/** The host's privacy switches and the values it supplies itself. */
public interface CommonCustomController {
    boolean isCanUsePhoneState();

    String getDevImei();

    boolean isCanUseOaid();

    boolean isCanUseLocation();

    CommonLocation getLocation();

    boolean isCanUseAndroidId();

    String getAndroidId();

    String getIP();

    boolean isCanUseIP();

    String getMacAddress();

    boolean isCanUseMacAddress();
}
