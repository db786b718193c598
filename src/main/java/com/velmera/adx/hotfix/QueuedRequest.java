/*
 * A BytesParser that also exposes an ad type code and a RequestCallback.
 */
package com.velmera.adx.hotfix;

public interface QueuedRequest<T> extends BytesParser<T> {
    int getAdType();

    RequestCallback getCallback();
}
