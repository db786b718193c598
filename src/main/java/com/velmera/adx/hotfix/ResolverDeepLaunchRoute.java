package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

/**
 * Resolves the intent to one installed activity and starts that component explicitly.
 */
public final class ResolverDeepLaunchRoute implements IntentHandler {

    @Override
    public String getName() {
        return "r5";
    }

    @Override
    public boolean handle(Activity activity, Intent intent) {
        try {
            ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                return false;
            }
            ActivityInfo target = info.activityInfo;
            // Changes the caller's intent in place.
            intent.setClassName(target.packageName, target.name);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            AdLogger.error("AdRoute", e);
            return false;
        }
    }
}
