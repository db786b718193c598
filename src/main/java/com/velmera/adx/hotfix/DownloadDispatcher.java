/*
 * Holds the shared state for dispatching downloads: a FileDownloader, a sequence counter, a
 * pending queue, a priority queue and an array of worker slots.
 */
package com.velmera.adx.hotfix;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadDispatcher {
    public final AtomicInteger sequence = new AtomicInteger();
    public final BlockingQueue<DownloadRequest> pendingQueue = new LinkedBlockingDeque();
    public final PriorityBlockingQueue priorityQueue = new PriorityBlockingQueue();
    public final FileDownloader downloader;
    public final DownloadWorker[] workers;

    public DownloadDispatcher(FileDownloader downloader, int workerCount) {
        this.downloader = downloader;
        // Only sizes the array, and each slot starts null; a negative workerCount throws
        // NegativeArraySizeException.
        this.workers = new DownloadWorker[workerCount];
    }
}
