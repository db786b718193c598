package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity Intent 处理器实现
 */
public final class ActivityIntentHandler implements IntentHandler {

    public final VendorNativeRoute handler;

    public ActivityIntentHandler() {
        // Name and handling both come from this one route, built with fixed arguments.
        handler = new VendorNativeRoute(false, "r4");
    }


    @Override
    public String getName() {
        return handler.name;
    }

    @Override
    public boolean handle(Activity activity, Intent intent) {
        return handler.handle(activity, intent);
    }
}
