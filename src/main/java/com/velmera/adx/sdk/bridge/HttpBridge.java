package com.velmera.adx.sdk.bridge;

import com.google.gson.reflect.TypeToken;
import com.velmera.media.model.BaseBean;
import com.velmera.utils.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * JSON POST for the SDK's own endpoints: the body goes out as JSON through the interceptor's
 * encryption and headers, and the answer comes back decrypted as a {code, msg, data} envelope.
 */
public final class HttpBridge {

    private HttpBridge() {
    }

    public static <T> void request(Executor executor, String url, Object body, Class<T> dataClass,
                                   BridgeHttpCallback<BaseBean<T>> callback, int connectTimeoutMs,
                                   int readTimeoutMs, BridgeHttpInterceptor interceptor) {
        // The whole call runs on executor, and callbacks arrive on that thread, not the caller's.
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(connectTimeoutMs);
                conn.setReadTimeout(readTimeoutMs);
                conn.setDoOutput(true);
                // Headers with a null value are not sent.
                for (Map.Entry<String, String> header : interceptor.getHeader().entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try (OutputStream out = conn.getOutputStream()) {
                    // The JSON body is encrypted before it is written.
                    out.write(interceptor.onEncryption(GsonUtils.toJson(body)));
                }
                int code = conn.getResponseCode();
                // A non-2xx status reports that status and its message, and the body is not read.
                if (code < 200 || code >= 300) {
                    callback.onFailure(code, conn.getResponseMessage());
                    return;
                }
                String text;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    // The answer is decoded as UTF-8 before decryption.
                    text = bytes.toString(StandardCharsets.UTF_8.name());
                }
                // The type is built from dataClass at run time, so Gson fills data as a dataClass
                // instance.
                @SuppressWarnings("unchecked")
                BaseBean<T> bean = (BaseBean<T>) GsonUtils.fromJson(interceptor.onDecryption(text),
                        TypeToken.getParameterized(BaseBean.class, dataClass).getType());
                // A body that parses to null, such as an empty one, is reported as a failure with
                // the HTTP code.
                if (bean == null) {
                    callback.onFailure(code, "empty response");
                    return;
                }
                callback.onSuccess(bean);
            } catch (Exception e) {
                // Any exception reports code -1 with the message text, or "null" when the
                // exception has no message.
                callback.onFailure(-1, String.valueOf(e.getMessage()));
            } finally {
                if (conn != null) {
                    // The connection is released on every path.
                    conn.disconnect();
                }
            }
        });
    }
}
