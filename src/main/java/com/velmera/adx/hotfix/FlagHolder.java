package com.velmera.adx.hotfix;

/**
 * Mutable flag that starts false; access is not synchronized.
 */
public final class FlagHolder {
    public boolean enabled = false;
}
