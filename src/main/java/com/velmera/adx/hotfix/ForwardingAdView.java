/*
 * Passes every AdViewController call unchanged to the delegate given at construction. The methods
 * are final, so subclasses can add behaviour but cannot change this forwarding. The constructor
 * takes the concrete AdViewControllerImpl, while the field holds it as the interface.
 */
package com.velmera.adx.hotfix;

import android.view.View;
import android.view.ViewGroup;

public abstract class ForwardingAdView implements AdViewController {

    /**
     * Public and non-final, so it can be replaced after construction, and calls then go to the new
     * controller.
     */
    public AdViewController delegate;

    public ForwardingAdView(AdViewControllerImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void attachView(View view) {
        delegate.attachView(view);
    }

    @Override
    public final void setListener(AdViewListener listener) {
        delegate.setListener(listener);
    }

    @Override
    public final void pause() {
        delegate.pause();
    }

    @Override
    public final boolean handleClick(boolean jump) {
        return delegate.handleClick(jump);
    }

    @Override
    public final ViewGroup getContainer() {
        return delegate.getContainer();
    }

    @Override
    public final void release() {
        delegate.release();
    }

    @Override
    public final void refresh() {
        delegate.refresh();
    }
}
