package com.velmera.adx.hotfix;

import android.view.ViewGroup;

/**
 * Base of the view controllers: keeps the container the ad's views go into and the listener;
 * everything else is the subclass's.
 */
public abstract class AdViewControllerImpl implements AdViewController {

    /**
     * Public and mutable; getContainer returns whatever it holds at the time.
     */
    public ViewGroup container;
    public AdViewListener listener;

    public AdViewControllerImpl(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void setListener(AdViewListener listener) {
        // One listener only: a later call replaces it, and null clears it.
        this.listener = listener;
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }
}
