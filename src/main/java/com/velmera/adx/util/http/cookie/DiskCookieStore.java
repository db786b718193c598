package com.velmera.adx.util.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmera.adx.hotfix.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies of the SDK's HTTP requests. Lookups go through the JDK's in-memory store; every cookie
 * is also written to the "velmera_cookies" preferences with its absolute expiry, and the store is
 * filled from them, skipping expired ones, on first use after a restart.
 */
public final class DiskCookieStore implements CookieStore {
    public static final DiskCookieStore INSTANCE = new DiskCookieStore();

    /**
     * A store of its own, from a fresh CookieManager, not the process-wide default.
     */
    private final CookieStore memory = new CookieManager().getCookieStore();
    /**
     * Insertion order is kept, so rows are written in the order first added. Re-adding a key keeps
     * its place.
     */
    private final Map<String, JSONObject> saved = new LinkedHashMap<>();
    private SharedPreferences prefs;

    /**
     * A null prefs means the saved rows are not loaded yet. The first call, from any public
     * method, loads them.
     */
    private synchronized CookieStore memory() {
        if (prefs == null) {
            // Read at first use rather than at construction, because INSTANCE is built when the
            // class loads.
            prefs = AdConfig.getApplication().getSharedPreferences("velmera_cookies", Context.MODE_PRIVATE);
            try {
                JSONArray rows = new JSONArray(prefs.getString("cookies", "[]"));
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    HttpCookie cookie = new HttpCookie(row.getString("name"), row.getString("value"));
                    cookie.setDomain(row.optString("domain", null));
                    cookie.setPath(row.optString("path", null));
                    cookie.setSecure(row.optBoolean("secure"));
                    long expiry = row.getLong("expiry");
                    // Expiry is stored in absolute milliseconds, -1 for a session cookie. An
                    // expiry 90 500 ms ahead gives a max age of 90 s, since division truncates.
                    cookie.setMaxAge(expiry < 0 ? -1 : (expiry - System.currentTimeMillis()) / 1000);
                    if (!cookie.hasExpired()) {
                        URI uri = URI.create(row.getString("uri"));
                        memory.add(uri, cookie);
                        // Rows are keyed as in add, so a later add or remove of the same cookie
                        // finds them.
                        saved.put(keyOf(uri, cookie), row);
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON the saved rows are dropped. Cookies already put in memory
                // stay, and prefs stays set, so no reload is tried. The next write stores only
                // rows saved afterwards.
                saved.clear();
            }
        }
        return memory;
    }

    private static String keyOf(URI uri, HttpCookie cookie) {
        // Cookies differing only in domain or path get separate keys. A null domain or path
        // becomes "null".
        return uri + "|" + cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    private void write() {
        // The whole list is rewritten on every change. apply() writes to disk asynchronously.
        prefs.edit().putString("cookies", new JSONArray(saved.values()).toString()).apply();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // memory() runs first so prefs is set before write() uses it, and stored rows are loaded
        // before this one.
        memory().add(uri, cookie);
        JSONObject row = new JSONObject();
        try {
            // A max age of 3600 s added at time T is stored as T + 3 600 000 ms. A session cookie
            // keeps -1.
            row.put("uri", String.valueOf(uri)).put("name", cookie.getName()).put("value", cookie.getValue())
                    .put("domain", cookie.getDomain()).put("path", cookie.getPath()).put("secure", cookie.getSecure())
                    .put("expiry", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        saved.put(keyOf(uri, cookie), row);
        write();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return memory().get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return memory().getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return memory().getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = memory().remove(uri, cookie);
        // The saved row is dropped and rewritten even when memory held no such cookie.
        saved.remove(keyOf(uri, cookie));
        write();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = memory().removeAll();
        saved.clear();
        write();
        return removed;
    }
}
