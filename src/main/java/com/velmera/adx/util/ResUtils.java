package com.velmera.adx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Looks up the SDK's resources by name, so the SDK works whatever package the host merges them into.
 */
public final class ResUtils {

    private ResUtils() {
    }

    private static int identifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type is found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return identifier(context, name, "style");
    }

    /**
     * With a non-null root the view is attached and root is returned, not the inflated view.
     */
    public static View inflate(Context context, String layout, ViewGroup root) {
        // An unknown layout name gives id 0, and inflation of id 0 fails.
        return LayoutInflater.from(context).inflate(getLayoutId(context, layout), root);
    }

    public static View inflate(Context context, String layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(getLayoutId(context, layout), root, attachToRoot);
    }
}
