package com.velmera.adx.hotfix;

/**
 * Only holds the interaction delegate and adds no behaviour of its own.
 */
public final class ProviderHolder implements ProviderInterface {

    public final NativeAdInteraction delegate;

    public ProviderHolder(NativeAdInteraction delegate) {
        this.delegate = delegate;
    }
}
