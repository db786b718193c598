/*
 * Base for queued, cacheable requests. It carries a mutable int state, which getAdType returns,
 * and the callback that getCallback returns. reset clears the state and swaps the callback so an
 * instance can be reused.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.RequestMethod;

public abstract class BaseRequest<T> extends AbstractCacheableRequest<T> implements QueuedRequest<T> {

    public int state;

    public RequestCallback callback;

    public BaseRequest(final String url, final RequestMethod method) {
        super(url, method);
    }

    @Override
    public final int getAdType() {
        return state;
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final RequestCallback getCallback() {
        return callback;
    }

    /**
     * Resets state to 0, which getAdType returns, and replaces the callback that getCallback hands
     * out.
     */
    public final void reset(final RequestCallback callback) {
        this.state = 0;
        this.callback = callback;
    }

}
