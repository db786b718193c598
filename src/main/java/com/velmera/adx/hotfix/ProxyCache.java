/*
 * Copies a seekable source into cache storage on a worker thread, reports progress as a
 * percentage, and lets reader threads block until more bytes arrive. FetchTask resumes from the
 * bytes the storage already holds, writes each chunk under writeLock, and calls onProgress, which
 * notifies a listener and wakes anything parked in waitForData on waitLock. shutdown takes the
 * same writeLock, so it cannot close the storage in the middle of a write. tryFinish marks the
 * storage complete only once the stored length equals the source length.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.media.cache.ProxyCacheException;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 代理缓存类
 *
 */
public class ProxyCache {

    public final SeekableSource source;
    public final ProxyCacheStorage cache;
    public final Object waitLock = new Object();
    public final Object writeLock = new Object();
    public volatile Thread workerThread;
    public final AtomicInteger errorCount;
    public volatile boolean stopped;
    /**
     * Starting at -1 means the first onProgress call with a known length always counts as a
     * change, because a computed percentage is never -1.
     */
    public volatile int percent = -1;

    public ProxyCache(SeekableSource source, ProxyCacheStorage cache) {
        this.source = Preconditions.requireNonNull(source);
        this.cache = Preconditions.requireNonNull(cache);
        this.errorCount = new AtomicInteger();
    }

    /**
     * 处理缓存的进度
     *
     * @param totalAvailable  当前可用的缓存
     * @param sourceFileLength 网上文件的长度
     */
    public final void onProgress(long totalAvailable, long sourceFileLength) {
        //计算当前的进度条--就是网络上文件的长度与总的缓存长度的百分比
        int percentsAvailable = sourceFileLength == 0 ? 100 : (int) ((float) totalAvailable / (float) sourceFileLength * 100.0F);
        //如果当前的进度和总的进度不相等,就说明有缓存进度变化了
        boolean changed = percentsAvailable != this.percent;
        // The length is -1 when FetchTask failed before it could ask the source for its length. In
        // that case the listener is skipped, but percent still takes the computed value. A length
        // of 0 gives 100, and 4096 of 8192 bytes gives 50.
        boolean lengthKnown = sourceFileLength >= 0;
        if (lengthKnown && changed) {
            onCachePercentsAvailableChanged(percentsAvailable);
        }
        this.percent = percentsAvailable;
        // Wakes every thread in waitForData so it can check the available bytes again, whether or
        // not the percentage changed.
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
    }

    /**
     * 通知缓存进度,监听器保存在子类ProxyCacheImpl中
     *
     * @param percentsAvailable 当前缓存的百分比
     */
    private void onCachePercentsAvailableChanged(int percentsAvailable) {
        // Works only on ProxyCacheImpl instances; any other ProxyCache throws ClassCastException
        // here.
        ProxyCacheImpl proxyCache = (ProxyCacheImpl) this;
        // With no listener set, progress changes are silently dropped.
        FileReadyCallback listener = proxyCache.listener;
        if (listener != null) {
            File file = proxyCache.fileCache.file;
            listener.onCacheAvailable(file, percentsAvailable);
        }
    }

    //缓存已完整时完成缓存
    public final void tryFinish() throws ProxyCacheException {
        // Holding writeLock means shutdown cannot close the storage between the length check and
        // complete().
        synchronized (this.writeLock) {
            if (!(Thread.currentThread().isInterrupted() || this.stopped) &&
                    this.cache.available() == this.source.length()) {
                this.cache.complete();
            }
        }
    }

    //等待数据,最多等待1000毫秒
    public final void waitForData() throws ProxyCacheException {
        synchronized (this.waitLock) {
            try {
                // Returns after a notifyAll from onProgress or after one second, so callers must
                // loop and check for themselves whether data arrived.
                this.waitLock.wait(1000L);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    public final void shutdown() {
        // FetchTask checks stopped under this same lock before each write, so any write in
        // progress finishes and no later write happens once the storage is closed.
        synchronized (this.writeLock) {
            stopped = true;
            if (workerThread != null)
                workerThread.interrupt();
            try {
                cache.close();
            } catch (ProxyCacheException e) {
                // A close failure is only printed, so shutdown never throws.
                System.err.println(e.getMessage());
            }
        }
    }


    public final class FetchTask implements Runnable {

        @Override
        public final void run() {
            // These stay at -1 and 0 if seeking or asking for the length throws. The final
            // onProgress in the finally block then sees an unknown length and skips the listener.
            long sourceLength = -1;
            long read = 0;
            try {
                //从本地缓存获取当前总的可用长度
                read = cache.available();
                //使用网络数据获取对象去挪位
                source.seek(read);
                //获取网上文件总的长度
                sourceLength = source.length();
                byte[] buffer = new byte[8192];
                int readBytes;
                //循环读取网络数据
                while ( (readBytes = source.read(buffer)) != -1) {
                    synchronized (writeLock) {
                        //如果已停止直接返回
                        if (Thread.currentThread().isInterrupted() || stopped) {
                            // Returning here still runs the finally block, so the source is closed
                            // and waiters are woken.
                            return;
                        }
                        //将本次读取的数据写入缓存文件
                        cache.write(buffer, readBytes);
                    }
                    // read began at the stored length, so progress counts all cached bytes and not
                    // only this run's. Resuming at 1000 of 4000 and reading 3000 more bytes gives
                    // 100.
                    read += readBytes;
                    //通知缓存变化
                    onProgress(read, sourceLength);

                }
                //读取完毕后完成缓存并通知100%
                tryFinish();
                // Sets 100 and notifies the listener whatever tryFinish decided about completing
                // the storage.
                percent=100;
                onCachePercentsAvailableChanged(percent);
            } catch (Throwable e) {
                // Any failure, including errors, is counted and printed but not rethrown, so the
                // worker thread ends normally.
                errorCount.incrementAndGet();
                System.err.println(e.getMessage());
            } finally {
                try {
                    source.close();
                } catch (ProxyCacheException e) {
                    ProxyCacheException closeError = new ProxyCacheException("Error closing source " + source, e);
                    System.err.println(closeError.getMessage());
                }
                onProgress(read, sourceLength);
            }
        }
    }
}
