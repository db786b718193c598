package com.velmera.adx.hotfix;

/**
 * Mutable holder for a single flag, which starts out false.
 */
public final class EmulatorCheckFlag {
    public boolean enabled = false;
}
