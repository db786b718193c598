/*
 * Holds one shared instance whose methods are all native, backed by the "velmera_risk" library,
 * which is loaded once when the class initializes. Loading first asks the app context's class
 * loader for the library's path and passes it to System.load. If there is no context, the loader
 * is not a BaseDexClassLoader, the path is null or loading throws, it falls back to
 * System.loadLibrary. Both failures are swallowed, so a missing library only shows up when a
 * native method is first called.
 */
package com.velmera.adx.core.risk;

/** 风控检测。 */
public final class RiskChecker {

    private static final String LIB_NAME = "velmera_risk";
    /**
     * Static initializers run in source order, so INSTANCE is built before the library load is
     * attempted. The constructor touches nothing native, and the natives only need the library
     * when they are called.
     */
    public static final RiskChecker INSTANCE = new RiskChecker();

    static {
        loadRiskLib();
    }

    /**
     * 使用 Context 的 ClassLoader 加载库。
     * 先通过 findLibrary + System.load 加载，失败再退化为 loadLibrary。
     */
    private static void loadRiskLib() {
        boolean loaded = false;
        try {
            android.content.Context ctx = com.velmera.adx.sdk.ContextHolder.getGlobalAppContext();
            if (ctx != null) {
                ClassLoader cl = ctx.getClassLoader();
                if (cl instanceof dalvik.system.BaseDexClassLoader) {
                    String path = ((dalvik.system.BaseDexClassLoader) cl).findLibrary(LIB_NAME);
                    if (path != null) {
                        System.load(path);
                        loaded = true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (!loaded) {
            try {
                System.loadLibrary(LIB_NAME);
            } catch (Throwable ignored) {
            }
        }
    }

    private RiskChecker() {
    }

    public native int fileCheck();

    public native int inlineCheck();

    public native boolean bluetoothCheck();

    public native int pltCheck();

    public native String getMapsArch();

    public native String rootCheck();

    public native int moreOpenCheck();

    public native int substrateCheck();

    public native int tracerPidCheck();

    public native int packageCheck();

    public native boolean specialFilesEmulatorCheck();

    public native int xhookCheck();

    public native int getApiVersion();

    public native boolean thermalCheck();

    public native int getArch();

    public native boolean buildCheck();
}
