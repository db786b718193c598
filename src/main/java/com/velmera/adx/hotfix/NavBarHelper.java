package com.velmera.adx.hotfix;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * Whether the device has a navigation bar and whether the user has hidden it.
 */
public final class NavBarHelper {

    public static final class State {
        public boolean hasNavBar;
        public boolean hidden;
    }

    /**
     * hasNavBar follows the system's config_showNavigationBar; hidden is the
     * navigationbar_is_min setting (also watched by NavigationBarObserver) being non-zero.
     */
    public static State getState(Context context) {
        State state = new State();
        Resources res = Resources.getSystem();
        // Id 0 means the system has no such resource, so hasNavBar stays false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        state.hasNavBar = id > 0 && res.getBoolean(id);
        // A missing setting reads as 0, which means not hidden.
        state.hidden = Settings.System.getInt(context.getContentResolver(), "navigationbar_is_min", 0) != 0;
        return state;
    }
}
