/*
 * Connects this package's request handling to the bridge HTTP layer. Headers come from
 * AdRequestHeaders.buildHeaders, outgoing bodies are encrypted by CryptoUtil and sent as UTF-8
 * bytes, and response bodies are decrypted back to strings.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.sdk.bridge.BridgeHttpInterceptor;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AdHttpInterceptor implements BridgeHttpInterceptor {

    @Override
    public Map<String, String> getHeader() {
        return AdRequestHeaders.buildHeaders();
    }

    @Override
    public byte[] onEncryption(String body) {
        return CryptoUtil.encrypt(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String onDecryption(String body) {
        return CryptoUtil.decrypt(body);
    }
}
