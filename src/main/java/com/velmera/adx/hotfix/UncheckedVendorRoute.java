/*
 * An IntentHandler that hands every intent to a VendorNativeRoute built with false and "r4", and
 * reports that route's name and result as its own.
 */
package com.velmera.adx.hotfix;

import android.app.Activity;
import android.content.Intent;

/**
 * 不做校验的厂商路由：直接拉起 Intent
 */
public final class UncheckedVendorRoute implements IntentHandler {

    public final VendorNativeRoute route;

    public UncheckedVendorRoute() {
        route = new VendorNativeRoute(false, "r4");
    }


    @Override
    public String getName() {
        return route.name;
    }

    @Override
    public boolean handle(Activity activity, Intent intent) {
        return route.handle(activity, intent);
    }
}
