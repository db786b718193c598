/*
 * Reaches optional shell-layer members through reflection, so callers work whether or not those
 * members exist. Each resolver uses double-checked locking on ShellCompat.class with a volatile
 * flag and caches its Method or String results once. A failed lookup is cached as null or empty,
 * and callers then skip or fall back. showCountdown prefers the show overload with two colors and
 * falls back to the one with a single color. checkClickAllowed allows the click unless
 * tryAcquireClickAction returns false.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.view.IAdViewController;
import com.velmera.adx.view.SlideCountdownView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 壳层小工具。
 */
public final class ShellCompat {

    /**
     * Each flag is set last inside the lock, after its fields are stored. A reader that sees true
     * through the volatile read therefore also sees those fields.
     */
    public static volatile boolean showResolved;
    public static Method showMethod;
    public static Method showMethodLegacy;

    public static volatile boolean lifecycleResolved;
    public static Method pauseMethod;
    public static Method resumeMethod;

    public static volatile boolean versionResolved;
    public static String version = "";
    public static String versionCode = "";

    /**
     * Reads the version once. An empty value from VelmeraSdk falls back to BuildConfig, and it stays
     * empty if neither class exposes the field.
     */
    public static void loadVersionInfo() {
        if (versionResolved) {
            return;
        }
        synchronized (ShellCompat.class) {
            if (versionResolved) {
                return;
            }
            // VelmeraSdk is tried first, and each field falls back to BuildConfig on its own, so
            // the version and the code may come from different classes.
            version = readStaticField("com.velmera.sdk.VelmeraSdk", "VERSION");
            versionCode = readStaticField("com.velmera.sdk.VelmeraSdk", "VERSION_CODE");
            if (version.isEmpty()) {
                version = readStaticField("com.velmera.sdk.BuildConfig", "VERSION_NAME");
            }
            if (versionCode.isEmpty()) {
                versionCode = readStaticField("com.velmera.sdk.BuildConfig", "VERSION_CODE");
            }
            versionResolved = true;
        }
    }

    /**
     * Looks up public no-argument pause and resume only on the first class passed. Calls with any
     * other class reuse those cached Methods.
     */
    public static void resolveLifecycleMethods(Class<?> viewClass) {
        if (lifecycleResolved) {
            return;
        }
        synchronized (ShellCompat.class) {
            if (lifecycleResolved) {
                return;
            }
            Method pause;
            try {
                pause = viewClass.getMethod("pause");
                pause.setAccessible(true);
            } catch (Throwable ignore) {
                pause = null;
            }
            pauseMethod = pause;

            Method resume;
            try {
                resume = viewClass.getMethod("resume");
                resume.setAccessible(true);
            } catch (Throwable ignore) {
                resume = null;
            }
            resumeMethod = resume;
            lifecycleResolved = true;
        }
    }

    public static void showCountdown(SlideCountdownView view, String title, String homeBtnText,
                              int colorFrom, int colorTo,
                              SlideCountdownView.CountDownCallback cb) {
        if (view == null) {
            return;
        }
        // The show methods are looked up on this view's runtime class only on the first call.
        // Later views reuse the cached Methods whatever their class.
        Class<?> viewClass = view.getClass();
        if (!showResolved) {
            synchronized (ShellCompat.class) {
                if (!showResolved) {
                    Method withColors;
                    try {
                        withColors = viewClass.getMethod("show",
                                String.class, String.class, int.class, int.class,
                                SlideCountdownView.CountDownCallback.class);
                        withColors.setAccessible(true);
                    } catch (Throwable ignore) {
                        withColors = null;
                    }
                    showMethod = withColors;

                    Method legacy;
                    try {
                        legacy = viewClass.getMethod("show",
                                String.class, String.class, int.class,
                                SlideCountdownView.CountDownCallback.class);
                        legacy.setAccessible(true);
                    } catch (Throwable ignore) {
                        legacy = null;
                    }
                    showMethodLegacy = legacy;
                    showResolved = true;
                }
            }
        }
        try {
            if (showMethod != null) {
                showMethod.invoke(view, title, homeBtnText, colorFrom, colorTo, cb);
            } else if (showMethodLegacy != null) {
                // The legacy overload receives only colorFrom; colorTo is dropped.
                showMethodLegacy.invoke(view, title, homeBtnText, colorFrom, cb);
            } else {
                AdLogger.debug("ShellCompat", "showCountdown: 壳层未找到 show 方法，跳过倒计时展示");
            }
        } catch (Throwable e) {
            // Reflection failures and exceptions from show itself are logged at debug level and
            // not rethrown.
            AdLogger.debug("ShellCompat", "showCountdown 调用失败: " + e.getMessage());
        }
    }

    public static String readStaticField(String className, String fieldName) {
        try {
            // Loads and initializes the class with ShellCompat's loader. getField finds only
            // public fields. A missing class or field, a non-static field or a null value all give
            // an empty string.
            Class<?> cls = Class.forName(className, true, ShellCompat.class.getClassLoader());
            Field f = cls.getField(fieldName);
            f.setAccessible(true);
            Object v = f.get(null);
            return v == null ? "" : String.valueOf(v);
        } catch (Throwable ignore) {
            return "";
        }
    }

    public static boolean checkClickAllowed(IAdViewController controller) {
        if (controller == null) {
            return false;
        }
        if (controller instanceof AdInteractionController) {
            // The known controller type is called directly, without reflection.
            return ((AdInteractionController) controller).tryAcquireClickAction();
        }
        try {
            Method m = controller.getClass().getMethod("tryAcquireClickAction");
            m.setAccessible(true);
            Object result = m.invoke(controller);
            // Only an explicit Boolean false blocks the click. True, null, or a result that is not
            // a Boolean all allow it.
            if (result instanceof Boolean && !((Boolean) result)) {
                return false;
            }
            return true;
        } catch (NoSuchMethodException e) {
            return true;
        } catch (Throwable e) {
            AdLogger.debug("ShellCompat", "tryAcquireClickAction 调用失败: " + e.getMessage());
            return true;
        }
    }
}
