package com.velmera.adx.hotfix;

import java.util.concurrent.BlockingQueue;

/**
 * Request worker: takes the next request, runs it through the interceptor and hands onStart, the
 * outcome and onFinish to the request's callback on this thread. A request cancelled while
 * waiting is skipped.
 */
public final class RequestWorker extends Thread {
    public final BlockingQueue<QueuedRequest> queue;
    public final BlockingQueue<QueuedRequest> requests;
    public final Interceptor interceptor;
    public volatile boolean stopped;

    public RequestWorker(BlockingQueue<QueuedRequest> queue, BlockingQueue<QueuedRequest> requests, Interceptor interceptor) {
        this.queue = queue;
        this.requests = requests;
        this.interceptor = interceptor;
    }

    @Override
    public void run() {
        while (!stopped) {
            QueuedRequest request;
            try {
                // Blocks; an interrupt only rechecks stopped, so a worker waiting here stops only
                // after stopped is set and it is interrupted or gets a request.
                request = requests.take();
            } catch (InterruptedException e) {
                continue;
            }
            // Drops a request cancelled while it waited in requests.
            if (!queue.contains(request)) {
                continue;
            }
            try {
                // Types 2, 1 and 0 are delivered in this order: onStart, the outcome, onFinish.
                deliver(request, 2, null);
                ParsedResult result = interceptor.intercept(request);
                // Leaves the queue before the outcome is delivered, so isInQueue is false in the
                // callbacks.
                request.finish();
                deliver(request, 1, result);
                deliver(request, 0, null);
            } catch (Throwable t) {
                // After a throw neither outcome nor onFinish is delivered; the error is only
                // logged.
                request.finish();
                AdLogger.error(t);
            }
        }
    }

    private static void deliver(QueuedRequest request, int resultType, ParsedResult result) {
        // A new dispatcher for each delivery, run directly on this worker thread.
        ResponseDispatcher dispatcher = new ResponseDispatcher(request.getAdType(), request.getCallback());
        dispatcher.resultType = resultType;
        dispatcher.response = result;
        dispatcher.run();
    }
}
