/*
 * Stand-in for the ad server, which is not rebuilt: a small HTTP server on a loopback port. It
 * answers the config and ad paths with the JSON it is given, in the AES/Base64 envelope the SDK
 * reads; serves media files from a folder (ETag, Last-Modified, max-age, Range, 304); takes
 * report uploads and tracker GETs; and records every request it received.
 */
package com.velmera.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInAdServer {

    public static final String CONFIG_PATH = "/api/adx/config";
    public static final String AD_PATH = "/api/adx/server";
    public static final String REPORT_PATH = "/api/adx/reportLog";
    public static final String MEDIA_PATH = "/media/";

    /** One request as the server received it; an enveloped body is kept decrypted. */
    public static final class Received {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String method, String uri, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + uri + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final File mediaDir;
    private final SecretKeySpec key;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private volatile String configJson = "{\"code\":200,\"data\":{}}";
    private volatile String adJson = "{\"code\":0,\"ads\":[]}";
    private volatile int mediaMaxAgeSeconds = 60;

    /**
     * @param port     the loopback port (0 for any free one)
     * @param mediaDir the folder served under /media/
     * @param aesKey   the key text both sides derive the AES key from
     */
    public StandInAdServer(int port, File mediaDir, String aesKey) throws Exception {
        this.mediaDir = mediaDir;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(aesKey.getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public StandInAdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The envelope {code, msg, data} answered on the config path. */
    public void setConfig(String json) {
        configJson = json;
    }

    /** The ad response JSON answered on the ad path. */
    public void setAd(String json) {
        adJson = json;
    }

    public void setMediaMaxAgeSeconds(int seconds) {
        mediaMaxAgeSeconds = seconds;
    }

    /** Answers every request whose path starts with the prefix with this HTTP status, until cleared with 0. */
    public void failPath(String pathPrefix, int status) {
        if (status == 0) {
            failures.remove(pathPrefix);
        } else {
            failures.put(pathPrefix, status);
        }
    }

    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The requests whose path starts with the prefix. */
    public List<Received> received(String pathPrefix) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.uri.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    public void clearReceived() {
        received.clear();
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            boolean enveloped = path.equals(CONFIG_PATH) || path.equals(AD_PATH) || path.equals(REPORT_PATH);
            if (enveloped && !body.isEmpty()) {
                try {
                    body = decrypt(body);
                } catch (Exception e) {
                    body = "undecryptable: " + body;
                }
            }
            received.add(new Received(ex.getRequestMethod(), ex.getRequestURI().toString(),
                    new java.util.HashMap<>(ex.getRequestHeaders()), body));
            for (Map.Entry<String, Integer> f : failures.entrySet()) {
                if (path.startsWith(f.getKey())) {
                    send(ex, f.getValue(), "text/plain", new byte[0]);
                    return;
                }
            }
            if (path.equals(CONFIG_PATH)) {
                send(ex, 200, "text/plain", encrypt(configJson).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(AD_PATH)) {
                send(ex, 200, "text/plain", encrypt(adJson).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(REPORT_PATH)) {
                send(ex, 200, "text/plain", encrypt("{\"code\":200,\"data\":\"ok\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(MEDIA_PATH)) {
                serveMedia(ex, new File(mediaDir, path.substring(MEDIA_PATH.length())));
            } else {
                send(ex, 200, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveMedia(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(mediaDir.getCanonicalPath())) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String etag = "\"" + file.length() + "-" + file.lastModified() + "\"";
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
        ex.getResponseHeaders().set("Date", http.format(new Date()));
        ex.getResponseHeaders().set("Cache-Control", "max-age=" + mediaMaxAgeSeconds);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            int start = Integer.parseInt(parts[0].trim());
            int end = parts.length > 1 && !parts[1].trim().isEmpty() ? Integer.parseInt(parts[1].trim()) : data.length - 1;
            end = Math.min(end, data.length - 1);
            if (start >= data.length || start > end) {
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(ex, 206, contentType(file), Arrays.copyOfRange(data, start, end + 1));
            return;
        }
        send(ex, 200, contentType(file), data);
    }

    private static String contentType(File file) {
        String name = file.getName();
        return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
