package com.velmera.adx.hotfix;

/**
 * Fills tracking URL macros.
 */
public final class TextReplaceUtils {

    /**
     * Replaces every occurrence of macro in url with the text of value.
     */
    public static String replacePlaceholder(String url, String macro, Object value) {
        // A null value is written as the text "null". A null url throws NullPointerException.
        return url.replace(macro, String.valueOf(value));
    }
}
