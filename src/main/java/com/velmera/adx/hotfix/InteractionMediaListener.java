/*
 * Video media listener that stores the NativeAdInteraction it was created with.
 */
package com.velmera.adx.hotfix;

public final class InteractionMediaListener implements VideoMediaListener {

    public final NativeAdInteraction delegate;

    public InteractionMediaListener(NativeAdInteraction delegate) {
        this.delegate = delegate;
    }
}
