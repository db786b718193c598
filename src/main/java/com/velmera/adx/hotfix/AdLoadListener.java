package com.velmera.adx.hotfix;

/**
 * Load outcome of a native ad: the loaded interaction, or a code and a message.
 */
public interface AdLoadListener {

    void onAdLoad(NativeAdInteraction adInteraction);

    void onError(int errorCode, String errorMessage);
}
