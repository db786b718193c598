package com.velmera.adx.hotfix;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The request queue. A request waits in queue until it has run; the workers take it from
 * requests in priority order and run it through the interceptor store.
 */
public final class AdCacheStore {
    public final AtomicInteger sequence = new AtomicInteger();
    public final BlockingQueue<AdPayload> queue = new LinkedBlockingDeque<>();
    public final PriorityBlockingQueue<AdPayload> requests = new PriorityBlockingQueue<>();
    public final Interceptor store;
    public final RequestWorker[] workers;

    public AdCacheStore(Interceptor store, int poolSize) {
        this.store = store;
        // Slots start null; AdConfig fills them with started workers.
        this.workers = new RequestWorker[poolSize];
    }
}
