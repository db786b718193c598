package com.velmera.adx.hotfix;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The request queue. A request waits in queue until it has run; the workers take it from
 * requests in priority order and run it through the interceptor.
 */
public final class RequestQueue {
    /**
     * Source of the NetworkRequest sequence numbers that order equal priorities.
     */
    public final AtomicInteger sequence = new AtomicInteger();
    /**
     * Membership only: a request finished or cancelled leaves this queue but stays in requests.
     */
    public final BlockingQueue<QueuedRequest> queue = new LinkedBlockingDeque<>();
    /**
     * Ordered by compareTo, so every element must be a NetworkRequest.
     */
    public final PriorityBlockingQueue<QueuedRequest> requests = new PriorityBlockingQueue<>();
    public final Interceptor interceptor;
    public final RequestWorker[] workers;

    public RequestQueue(Interceptor interceptor, int poolSize) {
        this.interceptor = interceptor;
        // Slots start null; AdConfig fills them with started workers.
        this.workers = new RequestWorker[poolSize];
    }
}
