/*
 * Logs through android.util.Log under the tag "Ax". The Log method named by the level string is
 * looked up by reflection, and the message goes to System.out when the lookup or the call fails.
 * logLong splits long messages into separate 4000-character entries.
 */
package com.velmera.adx.hotfix;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 日志打印
 *
 */
public final class LogUtils {

    private static final String TAG = "Ax";

    public static void logError(Throwable throwable) {
        logWithThrowable("e", "", throwable);
    }

    public static void logWarning(Throwable throwable) {
        logWithThrowable("w", "", throwable);
    }

    public static void logInfo(String text) {
        logLong("i", text);
    }

    public static void logDebug(String text) {
        logLong("d", text);
    }

    /**
     * The level must name a Log method taking (String, String, Throwable), such as "e" or "w". If
     * the call fails, the fallback prints only the tag and text, without the level or the
     * throwable.
     */
    public static void logWithThrowable(String level, String text, Throwable throwable) {
        if (text == null) {
            text = "null";
        }
        try {
            Method method = Log.class.getMethod(level, String.class, String.class, Throwable.class);
            method.setAccessible(true);
            method.invoke(null, TAG, text, throwable);
        } catch (Exception e) {
            System.out.println(TAG + ": " + text);
        }
    }

    /**
     * 通过反射调用 android.util.Log, 失败时输出到 System.out
     *
     * @param level 日志等级
     */
    public static void logViaReflection(String level, String text) {
        try {
            Method method = Log.class.getMethod(level, String.class, String.class);
            method.setAccessible(true);
            method.invoke(null, TAG, text);
        } catch (Exception e) {
            System.out.println(TAG + ": " + text);
        }
    }

    /**
     * 长日志分段打印
     *
     * @param level 日志等级d,i 目前仅两个等级
     */
    public static void logLong(String level, String message) {
        // A null message is logged as the text "null" instead of failing on length().
        if (message == null) {
            message = "null";
        }

        int messageLength = message.length();

        // An empty message is still logged, once, as an empty entry.
        if (messageLength == 0) {
            logViaReflection(level, message);
            return;
        }
        // 每段最多4000字符
        final int LINE_MAX = 4000;
        // For a 9000-character message this gives 2 full pieces plus 1 for the remainder, so 3
        // pieces: 0–4000, 4000–8000 and 8000–9000.
        final int ITERATIONS = messageLength / LINE_MAX + (messageLength % LINE_MAX > 0 ? 1 : 0);

        for (int i = 0; i < ITERATIONS; i++) {
            int end = (i + 1) * LINE_MAX;
            String block;
            if (messageLength >= end) {
                block = message.substring(end - LINE_MAX, end);
            } else {
                // Only the last piece can be shorter, and it takes whatever is left.
                block = message.substring(end - LINE_MAX);
            }
            logViaReflection(level, block);
        }
    }
}
