/*
 * A POST request whose response body is decoded as text using the charset named in the
 * Content-Type header.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.http.RequestMethod;

import java.io.UnsupportedEncodingException;

public final class PostStringRequest extends BaseRequest<String> {
    public PostStringRequest(String url) {
        super(url, RequestMethod.POST);
    }

    @Override
    public final String parse(HttpHeaders headers, byte[] body) {
        String str = "";
        if (body != null && body.length != 0) {
            // An empty or null body gives "". When Content-Type has no charset, the default "" is
            // passed to the String constructor. A name the JVM doesn't support falls back to the
            // platform default charset.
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
