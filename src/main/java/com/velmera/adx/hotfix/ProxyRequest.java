package com.velmera.adx.hotfix;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A GET request read from a proxy client socket: the path (the encoded video URL) and the start
 * of its Range header, if any.
 */
public final class ProxyRequest {

    /**
     * Takes "Range:" or "range:" and only the start of the range; with "bytes=100-199" the answer
     * still runs to the end.
     */
    private static final Pattern RANGE_HEADER = Pattern.compile("[Rr]ange:[ ]?bytes=(\\d+)-");
    /**
     * The dot does not match a newline, so the path comes from one line, query and encoding as
     * sent.
     */
    private static final Pattern URL_PATH = Pattern.compile("GET /(.*) HTTP");

    public final String uri;
    public final long rangeOffset;
    public final boolean partial;

    public ProxyRequest(String request) {
        Matcher range = RANGE_HEADER.matcher(request);
        // parseLong throws NumberFormatException for a start beyond the long range.
        long offset = range.find() ? Long.parseLong(range.group(1)) : -1;
        this.rangeOffset = Math.max(0, offset);
        // No Range header gives offset 0 and a 200 answer; "bytes=0-" gives offset 0 but a 206
        // answer.
        this.partial = offset >= 0;
        Matcher path = URL_PATH.matcher(request);
        if (!path.find()) {
            throw new IllegalArgumentException("Invalid request `" + request + "`: url not found!");
        }
        this.uri = path.group(1);
    }

    /** Reads the request line and headers, up to the empty line that ends them. */
    public static ProxyRequest read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder request = new StringBuilder();
        String line;
        // A null line at the end of the stream also ends the loop; a request without a GET line
        // then throws.
        while (!TextUtils.isEmpty(line = reader.readLine())) {
            request.append(line).append('\n');
        }
        return new ProxyRequest(request.toString());
    }
}
