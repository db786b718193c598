/*
 * Holds one mutable flag, enabled, which starts false.
 */
package com.velmera.adx.hotfix;

public final class RootCheckFlag {
    public boolean enabled = false;
}
