package com.velmera.adx.view;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Base of the template ad views: holds the context and the controller that reports impressions
 * and clicks and runs the click action.
 */
public abstract class AbstractAxView {

    public Context mContext;
    public IAdViewController controller;

    public AbstractAxView(Context context, IAdViewController controller) {
        this.mContext = context;
        this.controller = controller;
    }

    public void reportImp(List<String> urls, View view) {
        // With no controller, impressions, clicks and touch bindings are dropped silently.
        if (controller != null) {
            controller.reportImp(urls, view);
        }
    }

    /**
     * x, y and z are the shake accelerations that fill the click macros; 0 for a plain tap.
     */
    public void reportClick(List<String> urls, View view, int x, int y, int z) {
        if (controller != null) {
            // Must come before reportClick, which fills the click macros from these values; the
            // ints widen to float.
            controller.setClickAcceleration(x, y, z);
            controller.reportClick(urls, view);
        }
    }

    /**
     * Runs the click action; true when a deep link handles it and the view stays up.
     */
    public boolean runClickAction(IDeepLinkCallback callback) {
        // False without a controller, so the caller treats the click as not taken by a deep link.
        return controller != null && controller.runClickAction(callback);
    }

    public void bindViewTouchListener(List<? extends View> views) {
        if (controller == null || views == null) {
            return;
        }
        for (View view : views) {
            controller.bindViewTouchListener(view);
        }
    }

    public void onViewDestroy() {
        if (controller != null) {
            controller.onViewDestroy();
        }
    }
}
