package com.velmera.adx.hotfix;

/**
 * 可变标记
 */
public final class HookCheckFlag {
    /**
     * Starts false. Callers read and write the field directly, with no synchronization.
     */
    public boolean flag = false;
}
