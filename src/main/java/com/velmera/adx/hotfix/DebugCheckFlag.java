package com.velmera.adx.hotfix;

/**
 * Mutable flag passed to EnvironmentChecker. It starts false, and RiskReportTask sets it true before
 * use.
 */
public final class DebugCheckFlag {
    /**
     * Plain field with no synchronization; a write on one thread is not guaranteed to be seen on
     * another.
     */
    public boolean enabled = false;
}
