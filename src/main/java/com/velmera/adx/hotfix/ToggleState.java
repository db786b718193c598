package com.velmera.adx.hotfix;

public final class ToggleState {
    /**
     * A plain field with no synchronization that starts disabled.
     */
    public boolean enabled = false;
}
