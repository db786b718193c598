/* Stand-in for the maker's utility library (not served by any registry): only what the SDK calls. */
package com.velmera.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Utils {
    private Base64Utils() {
    }

    /** Base64 text to its UTF-8 string. */
    public static String decodeStr(String input) {
        return new String(Base64.decode(input, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
