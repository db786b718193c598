package com.velmera.adx.hotfix;

import com.velmera.adx.util.media.cache.ProxyCacheException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * HTTP source of a video: seek opens the URL at an offset (a Range request) and read streams the
 * body from there. The length and mime type found are kept in sourceInfo and the SourceInfoCache.
 */
public final class HttpUrlSource implements SeekableSource {

    public final SourceInfoCache cache;
    public final Map<String, String> headers;
    public volatile SourceInfo sourceInfo;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public HttpUrlSource(String url, SourceInfoCache cache) {
        this(url, cache, Collections.<String, String>emptyMap());
    }

    public HttpUrlSource(String url, SourceInfoCache cache, Map<String, String> headers) {
        this.cache = Preconditions.requireNonNull(cache);
        this.headers = Preconditions.requireNonNull(headers);
        SourceInfo cached = cache.get(url);
        // A negative length means not known yet; length() then asks the server.
        this.sourceInfo = cached != null ? cached : new SourceInfo(url, -1, null);
    }

    @Override
    public synchronized long length() throws ProxyCacheException {
        if (sourceInfo.length < 0) {
            fetchContentInfo();
        }
        return sourceInfo.length;
    }

    @Override
    public void seek(long offset) throws ProxyCacheException {
        try {
            connection = openConnection(offset);
            inputStream = new BufferedInputStream(connection.getInputStream());
            long length = contentLength(connection);
            int code = connection.getResponseCode();
            // A 206 body starts at offset, so the whole source is offset bytes longer.
            long total = code == HttpURLConnection.HTTP_OK ? length
                    : code == HttpURLConnection.HTTP_PARTIAL ? length + offset : sourceInfo.length;
            putInfo(new SourceInfo(sourceInfo.url, total, connection.getContentType()));
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection for " + sourceInfo.url + " with offset " + offset, e);
        }
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        try {
            return inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url, e);
        }
    }

    @Override
    public void close() throws ProxyCacheException {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** Reads the length and mime type from the headers of a GET, without reading the body. */
    private void fetchContentInfo() throws ProxyCacheException {
        HttpURLConnection infoConnection = null;
        try {
            infoConnection = openConnection(0);
            putInfo(new SourceInfo(sourceInfo.url, contentLength(infoConnection), infoConnection.getContentType()));
        } catch (IOException e) {
            throw new ProxyCacheException("Error fetching info from " + sourceInfo.url, e);
        } finally {
            if (infoConnection != null) {
                infoConnection.disconnect();
            }
        }
    }

    private void putInfo(SourceInfo info) {
        sourceInfo = info;
        cache.put(info.url, info);
    }

    private HttpURLConnection openConnection(long offset) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(sourceInfo.url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            urlConnection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (offset > 0) {
            urlConnection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return urlConnection;
    }

    private static long contentLength(HttpURLConnection urlConnection) {
        String length = urlConnection.getHeaderField("Content-Length");
        return length == null ? -1 : Long.parseLong(length);
    }
}
