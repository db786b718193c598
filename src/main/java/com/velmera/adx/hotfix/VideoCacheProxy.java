package com.velmera.adx.hotfix;

import android.net.Uri;

import com.velmera.adx.util.media.cache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local video caching proxy on 127.0.0.1. getUrl turns a video URL into a proxy URL; each
 * request to it is served by the ProxyCacheSession of that URL, which caches the video in
 * cacheConfig.cacheDir.
 */
public final class VideoCacheProxy {

    private static final String PROXY_HOST = "127.0.0.1";

    public final CacheDirConfig cacheConfig;
    public final int port;
    private final ServerSocket serverSocket;
    private final Map<String, ProxyCacheSession> sessions = new HashMap<>();
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);

    public VideoCacheProxy(CacheDirConfig cacheConfig) {
        this.cacheConfig = Preconditions.requireNonNull(cacheConfig);
        try {
            // Port 0 lets the system pick a free port, with a backlog of 8. The socket is bound to
            // loopback only, so other devices cannot reach it.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        // The real port is known only after binding, and both proxy URLs and the selector use it.
        port = serverSocket.getLocalPort();
        LocalProxySelector.installDefault(port);
        Thread waitThread = new Thread(this::waitForRequests, "Video proxy " + port);
        // The thread is a daemon, so the accept loop does not keep the process alive.
        waitThread.setDaemon(true);
        waitThread.start();
    }

    /**
     * @param allowCached a completely cached video is given as its file URI instead of a proxy URL
     */
    public String getUrl(boolean allowCached, String url) {
        File cacheFile = new File(cacheConfig.cacheDir, cacheConfig.nameHelper.buildFileName(url));
        if (allowCached && cacheFile.exists()) {
            return Uri.fromFile(cacheFile).toString();
        }
        // The whole source URL is encoded into one path segment, and processSocket decodes it back
        // to the same session key.
        return "http://" + PROXY_HOST + ":" + port + "/" + Uri.encode(url);
    }

    private void waitForRequests() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Socket socket = serverSocket.accept();
                // At most 8 requests are served at once. Further sockets wait in the pool's queue.
                socketProcessor.submit(() -> processSocket(socket));
            }
        } catch (IOException e) {
            AdLogger.logError("video proxy stopped", e);
        }
    }

    private void processSocket(Socket socket) {
        try {
            ProxyRequest request = ProxyRequest.read(socket.getInputStream());
            String url = Uri.decode(request.uri);
            // Requests for the same URL share one session and its cache file.
            getSession(url).processRequest(request, socket);
        } catch (ProxyCacheException | IOException e) {
            // Also reached when the player closes the connection early.
            AdLogger.log("video proxy request ended: ", e.getMessage());
        } finally {
            // The socket is closed on every path, including failures.
            FileUtils.closeQuietly(socket);
        }
    }

    /**
     * Synchronized so that two concurrent first requests for a URL get the same session. Sessions
     * are never removed from the map.
     */
    private synchronized ProxyCacheSession getSession(String url) {
        ProxyCacheSession session = sessions.get(url);
        if (session == null) {
            session = new ProxyCacheSession(url, cacheConfig);
            sessions.put(url, session);
        }
        return session;
    }
}
