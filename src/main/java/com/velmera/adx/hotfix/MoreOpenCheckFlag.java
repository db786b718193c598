/*
 * Holds one mutable enabled switch, off by default.
 */
package com.velmera.adx.hotfix;

public final class MoreOpenCheckFlag {
    public boolean enabled = false;
}
