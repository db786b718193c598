package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.RequestMethod;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs a request over HttpURLConnection with the cookies of AdConfig.cookieManager. The response
 * headers carry the status code in "ResponseCode"; a failed connection gives empty headers and
 * the exception.
 */
public final class NetworkExecutor implements NetworkClient {
    /**
     * One shared, stateless instance serves every request.
     */
    private static final NetworkExecutor CLIENT = new NetworkExecutor();

    public static NetworkClient getClient() {
        return CLIENT;
    }

    @Override
    public HttpResponse connect(HttpRequest request) {
        ResponseHeaders responseHeaders = new ResponseHeaders();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.getUrl());
            // With no proxy on the request, the default route is used.
            connection = (HttpURLConnection) (request.getProxy() == null ? url.openConnection() : url.openConnection(request.getProxy()));
            // A custom socket factory applies only to HTTPS connections.
            if (connection instanceof HttpsURLConnection && request.getSslSocketFactory() != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(request.getSslSocketFactory());
            }
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setRequestMethod(request.getMethod().name());
            // A URL that is not a valid URI throws here and ends in the failed response.
            URI uri = url.toURI();
            for (Map.Entry<String, List<String>> header : request.getHeaders().values.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            // Stored cookies for this URI are added after the request's own headers.
            for (Map.Entry<String, List<String>> cookie : AdConfig.cookieManager.get(uri, connection.getRequestProperties()).entrySet()) {
                for (String value : cookie.getValue()) {
                    connection.addRequestProperty(cookie.getKey(), value);
                }
            }
            // Only POST sends a body. Its stream is closed before the response code is read.
            if (request.getMethod() == RequestMethod.POST) {
                connection.setDoOutput(true);
                BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());
                request.writeBody(output);
                output.close();
            }
            int code = connection.getResponseCode();
            Map<String, List<String>> fields = connection.getHeaderFields();
            // Cookies from the response are stored for later requests to this URI.
            AdConfig.cookieManager.put(uri, fields);
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                for (String value : field.getValue()) {
                    responseHeaders.add(field.getKey(), value);
                }
            }
            // The real status replaces any server header of the same name.
            responseHeaders.replace("ResponseCode", String.valueOf(code));
            // A status of 400 or more reads the error stream. A null stream becomes an empty one,
            // so a response built here never carries a null stream.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(connection, responseHeaders, stream == null ? new ByteArrayInputStream(new byte[0]) : stream, null);
        } catch (Exception e) {
            // The headers gathered so far come back with the exception and a null stream.
            return new HttpResponse(connection, responseHeaders, null, e);
        }
    }
}
