package com.velmera.adx.hotfix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoded constants. The server base URL is a setting: the system property "velmera.adx.server",
 * read once, defaulting to a server on this machine.
 */
public final class AdConstants {

    /**
     * Read once when the class loads; setting the property later has no effect. The value must end
     * with '/', since callers append "api/adx/server" directly.
     */
    public static final String SERVER_BASE_URL = System.getProperty("velmera.adx.server", "http://127.0.0.1:18080/");

    /** The server base URL, ending with '/'. */
    public static final String encodedServerBaseUrl = encode(SERVER_BASE_URL);

    /** The AES transformation, one that needs no IV. */
    public static final String encodedCipherTransformation = encode("AES/ECB/PKCS5Padding");

    private AdConstants() {
    }

    /**
     * Basic Base64 of the UTF-8 bytes, with no line breaks.
     */
    static String encode(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
