package com.velmera.adx.hotfix;

import java.util.concurrent.BlockingQueue;

/**
 * Download worker: takes the next task and downloads it through the FileDownloader; a task
 * cancelled while waiting is skipped.
 */
public final class DownloadWorker extends Thread {
    public final BlockingQueue<DownloadRequest> pendingQueue;
    public final BlockingQueue<DownloadRequest> priorityQueue;
    public final FileDownloader downloader;
    public volatile boolean quit;

    public DownloadWorker(BlockingQueue<DownloadRequest> pendingQueue, BlockingQueue<DownloadRequest> priorityQueue, FileDownloader downloader) {
        this.pendingQueue = pendingQueue;
        this.priorityQueue = priorityQueue;
        this.downloader = downloader;
    }

    @Override
    public void run() {
        while (!quit) {
            DownloadRequest task;
            try {
                task = priorityQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            if (!pendingQueue.contains(task)) {
                continue;
            }
            try {
                downloader.download(task);
            } catch (Throwable t) {
                AdLogger.error(t);
            } finally {
                task.finish();
            }
        }
    }
}
