package com.velmera.adx.util;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    /** Null or length 0 only; whitespace is not empty. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Null-safe: two nulls are equal. */
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /** 0 when the text is not a number. */
    public static double str2double(String text) {
        try {
            // A null text throws too and gives 0. Surrounding whitespace is accepted, and "NaN"
            // parses.
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
