/*
 * An IntentHandler named "r1" that sets launch flags on the intent through IntentUtils and starts
 * it from the caller with startActivities. It returns false and logs when that throws.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;

/**
 * 深度链接路由：通过 startActivities 启动目标 Intent
 */
public final class StartActivitiesRoute implements IntentHandler {
    @Override
    public final String getName() {
        return "r1";
    }

    @Override
    public final boolean handle(Activity caller, Intent intent) {
        try {
            IntentUtils.setLaunchFlags(intent);
            caller.startActivities(new Intent[]{intent});
            return true;
        } catch (Exception e) {
            AdLogger.error("AdRoute", e);
            return false;
        }
    }
}
