package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;

/**
 * Deep-link route shared by the vendor handlers: starts the intent with the launch flags of
 * {@link IntentUtils}. A strict route first checks that an installed activity resolves it.
 */
public final class VendorNativeRoute {
    public final boolean strict;
    public final String name;

    public VendorNativeRoute(boolean strict, String name) {
        this.strict = strict;
        this.name = name;
    }

    public boolean handle(Activity activity, Intent intent) {
        try {
            // The strict check returns before any flag is set, so the intent is left as it was.
            if (strict && intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            // The flags are added to the caller's intent and stay on it after this call.
            IntentUtils.setLaunchFlags(intent);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            AdLogger.error("AdRoute", e);
            return false;
        }
    }
}
