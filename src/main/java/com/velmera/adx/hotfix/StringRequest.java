/*
 * Works like the POST variant, but the caller picks the request method. parse returns "" for a
 * null or empty body. It decodes with the charset named in Content-Type, and uses the platform
 * default when that name isn't supported. The headers object must be a ResponseHeaders.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.RequestMethod;

import java.io.UnsupportedEncodingException;

/**
 * Request whose response body is decoded as text using the charset parameter of Content-Type.
 */
public final class StringRequest extends BaseRequest<String> {
    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    public final String parse(HttpHeaders headers, byte[] body) {
        String str = "";
        if (body != null && body.length != 0) {
            String charset = HttpUtils.getHeaderParam((String) ((ResponseHeaders) headers).getFirst("Content-Type"), "charset", "");
            try {
                str = new String(body, charset);
            } catch (UnsupportedEncodingException unused) {
                str = new String(body);
            }
        }
        return str;
    }
}
