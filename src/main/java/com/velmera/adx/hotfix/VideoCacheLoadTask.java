/*
 * Preloads the start of a video URL. It reads from offset 0 through an HttpUrlSource and throws
 * the bytes away, stopping when about `length` bytes have been read, when the stream ends, or when
 * running becomes false. The optional listener hears once, on the task's own thread, whether
 * loading succeeded, and the source is closed in finally.
 */
package com.velmera.adx.hotfix;

import android.util.Log;

import com.velmera.adx.util.media.cache.ProxyCacheException;

public final class VideoCacheLoadTask implements Runnable {
    public final CacheLoadListener listener;
    public final long length;
    /**
     * run() sets this back to true when it starts. So only clearing it while the loop is running
     * stops the read early.
     */
    public volatile boolean running = true;
    public final String tag;
    public final String url;

    public interface CacheLoadListener {
        void onResult(boolean success, Exception error);
    }

    @Override // java.lang.Runnable
    public final void run() {
        Log.d("videoCache", this.tag + ":load task run--" + this.url);
        this.running = true;
        HttpUrlSource source = new HttpUrlSource(this.url, new NoOpSourceCache());
        try {
            source.seek(0L);
            byte[] buffer = new byte[8192];
            int loaded = 0;
            // The loop stops before a read that could go past length. With length 20,000 and full
            // reads, two buffers are read, 16,384 bytes. With length under 8192, nothing is read
            // at all.
            while (this.running && loaded + 8192 <= this.length) {
                int read = source.read(buffer);
                if (read == -1) {
                    break;
                }
                loaded += read;
            }
            // Success is also reported when the loop stopped early because running was cleared, or
            // because nothing was read.
            if (this.listener != null) {
                this.listener.onResult(true, null);
            }
            Log.d("videoCache", this.tag + ":load success");
        } catch (Exception e) {
            Log.d("videoCache", this.tag + ":load error--" + e.getMessage());
            if (this.listener != null) {
                this.listener.onResult(false, e);
            }
        } finally {
            Log.d("videoCache", this.tag + ":load is finished");
            try {
                // An error while closing is only printed. It does not change the result already
                // reported.
                source.close();
            } catch (ProxyCacheException closeError) {
                closeError.printStackTrace();
            }
        }
    }

    public VideoCacheLoadTask(String url, long length, CacheLoadListener cacheLoadListener, String tag) {
        this.url = url;
        this.length = length;
        this.listener = cacheLoadListener;
        this.tag = tag;
    }
}
