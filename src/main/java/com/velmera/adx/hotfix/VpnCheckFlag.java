/*
 * Mutable holder for a single enabled flag, false by default.
 */
package com.velmera.adx.hotfix;

public final class VpnCheckFlag {

    public boolean enabled = false;
}
