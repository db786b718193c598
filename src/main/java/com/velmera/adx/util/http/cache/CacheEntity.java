package com.velmera.adx.util.http.cache;

import com.velmera.adx.hotfix.Identifiable;
import com.velmera.adx.hotfix.ResponseHeaders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * One row of cache_table: the response headers, body and local expiry time stored under a key.
 */
public final class CacheEntity implements Identifiable {
    private long id;
    private String key;
    /**
     * Starts with empty headers so getHead works on a new entity without a setter call.
     */
    private ResponseHeaders responseHeaders = new ResponseHeaders();
    private byte[] data;
    private long localExpire;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ResponseHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(ResponseHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    /**
     * The headers as the head column holds them: a JSON object of name to array of values.
     */
    public String getHead() {
        JSONObject json = new JSONObject();
        try {
            // Each name maps to an array, so a header sent several times keeps all its values in
            // order.
            for (Map.Entry<String, List<String>> e : responseHeaders.values.entrySet()) {
                json.put(e.getKey(), new JSONArray(e.getValue()));
            }
        } catch (JSONException e) {
            // Rethrown unchecked so the getter keeps a signature without checked exceptions.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Reads the head column back into the response headers.
     */
    public void setHead(String head) throws JSONException {
        // Replaced first, so headers set earlier never mix with the stored ones. If parsing fails
        // part-way, only the headers read so far remain.
        responseHeaders = new ResponseHeaders();
        JSONObject json = new JSONObject(head);
        for (java.util.Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            // getJSONArray throws when a value is not an array, so one malformed header fails the
            // whole read.
            JSONArray values = json.getJSONArray(name);
            for (int i = 0; i < values.length(); i++) {
                responseHeaders.add(name, values.getString(i));
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }
}
