package com.velmera.adx.hotfix;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the view controllers: keeps the container the ad's views go into, the listener and the
 * state; loading, rendering, playback and teardown are the subclass's.
 */
public abstract class AdViewControllerImpl implements AdViewController2 {

    public ViewGroup container;
    public AdViewListener listener;
    public int state;

    public AdViewControllerImpl(ViewGroup container) {
        this.container = container;
    }

    /** Adds view on top of the ad in the container. */
    @Override
    public void attachView(View view) {
        if (container != null && view != null && view.getParent() == null) {
            container.addView(view);
        }
    }

    @Override
    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public void show2() {
        setVisible(true);
    }

    @Override
    public void hide() {
        setVisible(false);
    }
}
