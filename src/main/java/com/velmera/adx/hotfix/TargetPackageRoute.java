package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Deep-link route bound to the advertised app's package: the intent may only open that app.
 */
public final class TargetPackageRoute implements IntentHandler {
    public final String targetPackage;

    public TargetPackageRoute(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    @Override
    public String getName() {
        return "r3";
    }

    @Override
    public boolean handle(Activity activity, Intent intent) {
        // A null or empty package leaves the intent unrestricted. setPackage changes the caller's
        // intent.
        if (!TextUtils.isEmpty(targetPackage)) {
            intent.setPackage(targetPackage);
        }
        // This route is always strict. If no installed activity resolves the intent, nothing
        // starts and false is returned.
        return new VendorNativeRoute(true, getName()).handle(activity, intent);
    }
}
