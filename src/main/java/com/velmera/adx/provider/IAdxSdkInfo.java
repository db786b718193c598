package com.velmera.adx.provider;

/** The SDK's device and version info, handed to vendor SDKs and bidders. */
public interface IAdxSdkInfo {
    /** The encrypted device/SDK JSON, "" when it cannot be built. */
    String getSdkInfo();
}
