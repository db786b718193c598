/*
 * Holds the parts of one HTTP exchange, namely the connection, parsed headers, body stream and any
 * exception, and releases the stream and connection together on close.
 */
package com.velmera.adx.hotfix;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** http response for each request */
public final class HttpResponse implements Closeable {


  public final HttpURLConnection connection;
  public final HttpHeaders headers;
  public final InputStream stream;
  public final Exception exception;

  public HttpResponse(
      HttpURLConnection connection, HttpHeaders headers, InputStream stream, Exception exception) {
    this.connection = connection;
    this.headers = headers;
    this.stream = stream;
    this.exception = exception;
  }

  public final Exception getException() {
    return exception;
  }

  /**
   * Needs a non-null connection, since it calls getURL on it directly.
   */
  public final URL getUrl() {
    return connection.getURL();
  }

  public final HttpHeaders getHeaders() {
    return headers;
  }

  public final InputStream getStream() {
    return stream;
  }

  @Override
  public final void close() {

    // The stream is closed before the connection is disconnected; the connection is null-checked,
    // so a response built without one can still be closed.
    FileUtils.closeQuietly(stream);
    if (connection != null) {
      connection.disconnect();
    }
  }
}
