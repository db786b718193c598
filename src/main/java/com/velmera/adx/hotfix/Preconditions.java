/*
 * Returns its argument after Objects.requireNonNull, which throws NullPointerException on null.
 */
package com.velmera.adx.hotfix;

public final class Preconditions {

    public static <T> T requireNonNull(T obj) {
        java.util.Objects.requireNonNull(obj);
        return obj;
    }
}
