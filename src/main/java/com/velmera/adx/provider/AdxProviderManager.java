package com.velmera.adx.provider;

/** Holds the SDK info source that init registers for vendor SDKs. */
public final class AdxProviderManager {

    private static final AdxProviderManager INSTANCE = new AdxProviderManager();

    /**
     * Volatile, so a source set by init on one thread is seen by readers on other threads.
     */
    private volatile IAdxSdkInfo sdkInfo;

    private AdxProviderManager() {
    }

    public static AdxProviderManager getInstance() {
        return INSTANCE;
    }

    public void init(IAdxSdkInfo sdkInfo) {
        // Calling init again replaces the source.
        this.sdkInfo = sdkInfo;
    }

    /** The registered source, null before init. */
    public IAdxSdkInfo getSdkInfo() {
        return sdkInfo;
    }
}
