/*
 * Carries one SimpleCallback, fixed at construction, into download click handling.
 */
package com.velmera.adx.hotfix;

public final class ChainCompletionHolder {

    public final SimpleCallback callback;

    public ChainCompletionHolder(SimpleCallback callback) {
        this.callback = callback;
    }

}
