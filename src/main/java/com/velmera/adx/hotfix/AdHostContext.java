package com.velmera.adx.hotfix;

import android.app.Activity;
import android.view.View;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.ThreadBridge;

/**
 * What the reward player Activity hands to its controllers: the Activity, its views and the ad
 * being shown.
 */
public final class AdHostContext {
    public final Activity activity;
    /** The content root; the reward card, its button and the complete button are found in it. */
    public final View rootView;
    /** The ad's own view, measured for the macros of tracking URLs. */
    public final View view;
    public final AxNativeModel nativeModel;
    /** The slot the ad was loaded for; may be null. */
    public final AdSlot adSlot;

    public AdHostContext(Activity activity, View rootView, View view, AxNativeModel nativeModel, AdSlot adSlot) {
        this.activity = activity;
        this.rootView = rootView;
        this.view = view;
        this.nativeModel = nativeModel;
        this.adSlot = adSlot;
    }

    public boolean isDestroyed() {
        return activity.isDestroyed();
    }

    public void runOnUiThread(Runnable action) {
        // Activity.runOnUiThread runs the action at once when already on the UI thread, otherwise
        // it posts it.
        activity.runOnUiThread(action);
    }

    public void post(Runnable action) {
        // Always queued, even when called on the main thread, unlike runOnUiThread.
        ThreadBridge.getMainHandler().post(action);
    }

    /** Shows or hides the whole player. */
    public void setVisible(boolean visible) {
        // INVISIBLE, not GONE, so the player keeps its layout space while hidden.
        rootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
