package com.velmera.adx.hotfix;

/**
 * Only holds the SimpleCallback; it adds no behavior.
 */
public final class DeepLinkCallback {

    public final SimpleCallback callback;

    public DeepLinkCallback(SimpleCallback callback) {
        this.callback = callback;
    }

}
