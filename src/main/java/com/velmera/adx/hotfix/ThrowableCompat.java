/*
 * Attaches a suppressed exception through reflection and silently ignores any failure, whether the
 * lookup fails or the invoked call throws.
 */
package com.velmera.adx.hotfix;

public final class ThrowableCompat {
    public static void addSuppressed(Throwable throwable, Throwable suppressed) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", new Class[]{Throwable.class}).invoke(throwable, new Object[]{suppressed});
        } catch (Exception ignored) {
        }
    }
}
