package com.velmera.adx.sdk.bridge;

import com.velmera.adx.hotfix.CryptoUtil;

/** Encrypts stored rows with the SDK's AES helper. */
public final class CryptoBridge {

    private CryptoBridge() {
    }

    public static String encrypt(String plain) {
        return CryptoUtil.encrypt(plain);
    }

    /**
     * Takes text produced by encrypt. Both go through the same helper.
     */
    public static String decrypt(String cipherText) {
        return CryptoUtil.decrypt(cipherText);
    }
}
