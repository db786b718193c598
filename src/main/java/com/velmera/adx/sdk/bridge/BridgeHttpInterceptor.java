package com.velmera.adx.sdk.bridge;

import java.util.Map;

/** Headers and body encryption for the bridge's HTTP calls. */
public interface BridgeHttpInterceptor {
    /**
     * HttpBridge skips entries whose value is null.
     */
    Map<String, String> getHeader();

    byte[] onEncryption(String body);

    String onDecryption(String body);
}
