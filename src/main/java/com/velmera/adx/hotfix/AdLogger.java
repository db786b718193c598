package com.velmera.adx.hotfix;

import android.util.Log;

/**
 * The SDK's one logger. Each method takes a tag and message, a message, a throwable or an array of
 * them: a Throwable is logged with its stack, anything else is joined as text. Debug, info and
 * plain logs show only while debug is on; warnings and errors always show.
 */
public final class AdLogger {

    public static final String TAG = "limoAdx";

    public static final Settings settings = new Settings();

    public static final Companion Companion = new Companion();

    public static final class Settings {
        /**
         * volatile, so a change made on any thread is seen by the next print without locking.
         */
        public volatile boolean debug;
    }

    public static final class Companion {
        public String getTag() {
            return TAG;
        }
    }

    private AdLogger() {
    }

    public static void log(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void logAll(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void logDebug(Object... args) {
        print(Log.DEBUG, args);
    }

    public static void info(Object... args) {
        print(Log.INFO, args);
    }

    public static void logInfo(Object... args) {
        print(Log.INFO, args);
    }

    public static void warn(Object... args) {
        print(Log.WARN, args);
    }

    public static void w(Object... args) {
        print(Log.WARN, args);
    }

    public static void logWarn(Object... args) {
        print(Log.WARN, args);
    }

    public static void logWarning(Object... args) {
        print(Log.WARN, args);
    }

    public static void e(Object... args) {
        print(Log.ERROR, args);
    }

    public static void error(Object... args) {
        print(Log.ERROR, args);
    }

    public static void logError(Object... args) {
        print(Log.ERROR, args);
    }

    public static void logException(Object... args) {
        print(Log.ERROR, args);
    }

    private static void print(int priority, Object[] args) {
        // DEBUG and INFO are below WARN, so they are dropped unless debug is on.
        if (priority < Log.WARN && !settings.debug) {
            return;
        }
        StringBuilder text = new StringBuilder();
        Throwable throwable = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                // Only the last Throwable is kept. The other arguments are joined with single
                // spaces: ("a", ex, 3) gives "a 3" and then ex's stack.
                throwable = (Throwable) arg;
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            // StringBuilder.append(Object) writes "null" for a null argument.
            text.append(arg);
        }
        if (throwable != null) {
            text.append('\n').append(Log.getStackTraceString(throwable));
        }
        // Only DEBUG, INFO, WARN and ERROR are passed in; any other priority would map to "e".
        LogUtils.logLong(priority == Log.DEBUG ? "d" : priority == Log.INFO ? "i" : priority == Log.WARN ? "w" : "e",
                text.toString());
    }
}
