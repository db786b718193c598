package com.velmera.adx.hotfix;

import android.text.TextUtils;

import com.velmera.adx.util.media.cache.ProxyCacheException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The proxy cache of one URL: a FetchTask streams the HTTP source into the disk file, and each
 * request is answered from that file, waiting for bytes not yet written.
 */
public final class ProxyCacheImpl extends ProxyCache {

    public final HttpUrlSource urlSource;
    public final DiskCache fileCache;
    public volatile FileReadyCallback listener;

    public ProxyCacheImpl(HttpUrlSource urlSource, DiskCache fileCache) {
        super(urlSource, fileCache);
        this.urlSource = urlSource;
        this.fileCache = fileCache;
    }

    public void processRequest(ProxyRequest request, Socket socket) throws ProxyCacheException, IOException {
        // Flushed but not closed here.
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        // The headers go out in full before any body byte.
        out.write(responseHeaders(request).getBytes("UTF-8"));
        long offset = request.rangeOffset;
        byte[] buffer = new byte[8192];
        int readBytes;
        // read returns -1 at the end of the data, which ends the loop.
        while ((readBytes = read(buffer, offset)) != -1) {
            out.write(buffer, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    private String responseHeaders(ProxyRequest request) throws ProxyCacheException {
        // A complete file gives the length without asking the server.
        long length = fileCache.isCompleted() ? fileCache.available() : urlSource.length();
        String mime = urlSource.sourceInfo.mimeType;
        StringBuilder headers = new StringBuilder(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Accept-Ranges: bytes\r\n");
        // A negative length leaves out Content-Length and Content-Range. With length 1000 and
        // rangeOffset 200: Content-Length 800, Content-Range bytes 200-999/1000.
        if (length >= 0) {
            headers.append("Content-Length: ").append(request.partial ? length - request.rangeOffset : length).append("\r\n");
            if (request.partial) {
                headers.append("Content-Range: bytes ").append(request.rangeOffset).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            }
        }
        if (!TextUtils.isEmpty(mime)) {
            headers.append("Content-Type: ").append(mime).append("\r\n");
        }
        return headers.append("\r\n").toString();
    }

    /** Reads from the file at offset once a full buffer is there, the file is complete or the proxy stopped. */
    private int read(byte[] buffer, long offset) throws ProxyCacheException {
        // Needs offset + buffer.length bytes on disk, e.g. 8192 at offset 0, unless the file is
        // complete or the proxy stopped.
        while (!fileCache.isCompleted() && fileCache.available() < offset + buffer.length && !stopped) {
            startFetch();
            waitForData();
            // One failed fetch is retried; the second failure ends the request.
            if (errorCount.get() > 1) {
                throw new ProxyCacheException("Error reading source " + errorCount.get() + " times");
            }
        }
        return fileCache.read(buffer, offset);
    }

    /**
     * Synchronized so that concurrent requests for one file do not start two fetch threads.
     */
    private synchronized void startFetch() {
        // A terminated thread, such as one that failed, is replaced by a new one.
        boolean fetching = workerThread != null && workerThread.getState() != Thread.State.TERMINATED;
        if (!stopped && !fileCache.isCompleted() && !fetching) {
            workerThread = new Thread(new FetchTask(), "Source reader for " + urlSource.sourceInfo.url);
            workerThread.start();
        }
    }
}
