package com.velmera.adx.hotfix;

public final class ErrorFormatter {

    /**
     * Appends the exception message after whatever prefix builder already holds. A null message
     * appears as "null".
     */
    public static String appendMessage(Exception exception, StringBuilder builder) {
        return builder.append(exception.getMessage()).toString();
    }
}
