/*
 * Helpers for HTTP headers. They compute an absolute cache-expiry time from response headers, read
 * a named parameter from a semicolon-separated header, and build an Accept-Language value from the
 * default locale. That value is cached in a static field after the first call.
 */
package com.velmera.adx.hotfix;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public final class HttpUtils {
    public static String acceptLanguageCache;
    public static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

    public static long computeCacheExpiry(HttpHeaders headers) {
        long currentTimeMillis = System.currentTimeMillis();
        ResponseHeaders responseHeaders = (ResponseHeaders) headers;
        long dateHeader = responseHeaders.getDateHeader("Date");
        long expiresHeader = responseHeaders.getDateHeader("Expires");
        List values = responseHeaders.getValues("Cache-Control");
        if (values == null) {
            values = responseHeaders.getValues("Pragma");
        }
        if (values == null) {
            values = new ArrayList();
        }
        String join = TextUtils.join(",", values);
        boolean mustRevalidate = false;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        if (!TextUtils.isEmpty(join)) {
            StringTokenizer stringTokenizer = new StringTokenizer(join, ",");
            while (stringTokenizer.hasMoreTokens()) {
                String lowerCase = stringTokenizer.nextToken().trim().toLowerCase(Locale.getDefault());
                if (lowerCase.equals("no-cache") || lowerCase.equals("no-store")) {
                    // Any no-cache or no-store directive returns 0 at once, whatever other
                    // directives say.
                    return 0L;
                }
                if (lowerCase.startsWith("max-age=")) {
                    try {
                        // A later max-age overrides an earlier one. A value that doesn't parse
                        // keeps the earlier value.
                        maxAge = Long.parseLong(lowerCase.substring(8));
                    } catch (Exception ignored) {
                        // malformed value keeps the previous one
                    }
                } else if (lowerCase.startsWith("stale-while-revalidate=")) {
                    try {
                        staleWhileRevalidate = Long.parseLong(lowerCase.substring(23));
                    } catch (Exception ignored) {
                        // malformed value keeps the previous one
                    }
                } else if (lowerCase.equals("must-revalidate") || lowerCase.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }
        // With max-age=60 at now = 1,000,000 the result is 1,060,000. With no directive header at
        // all it is 0.
        long expiry = TextUtils.isEmpty(join) ? 0L : (maxAge * 1000) + currentTimeMillis;
        if (mustRevalidate) {
            // Stale time counts only together with must-revalidate or proxy-revalidate. For
            // example, max-age=60, stale-while-revalidate=30 and must-revalidate give now +
            // 90,000.
            expiry += staleWhileRevalidate * 1000;
        }
        // This fallback runs when there was no directive header or max-age gave no time beyond
        // now. It then needs a positive Date and an Expires no earlier than Date. With Date = D
        // and Expires = D + 3,600,000 it gives now + 3,600,000.
        if ((expiry == 0 || expiry == currentTimeMillis) && dateHeader > 0 && expiresHeader >= dateHeader) {
            return (currentTimeMillis + expiresHeader) - dateHeader;
        }
        return expiry;
    }

    public static long farFutureExpiry() {
        // Returns now plus a fixed, very large offset.
        return System.currentTimeMillis() + 3153600000000L;
    }

    /**
     * For the header "text/html; charset=UTF-8" and the key "charset" this returns "UTF-8". Key
     * matching ignores case and surrounding spaces, and the first match wins. Tokens with no '='
     * or a leading '=' are skipped. The value is trimmed but not unquoted. An empty header or key
     * returns the default.
     */
    public static String getHeaderParam(String header, String key, String defaultValue) {
        if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(key)) {
            StringTokenizer stringTokenizer = new StringTokenizer(header, ";");
            while (stringTokenizer.hasMoreElements()) {
                String nextToken = stringTokenizer.nextToken();
                int separator = nextToken.indexOf('=');
                if (separator > 0 && key.equalsIgnoreCase(nextToken.substring(0, separator).trim())) {
                    return nextToken.substring(separator + 1).trim();
                }
            }
        }
        return defaultValue;
    }

    /**
     * A locale of en_US gives "en-US,en", and a locale with no country gives just "en". Once
     * cached, the value doesn't follow later locale changes.
     */
    public static String getAcceptLanguage() {
        if (TextUtils.isEmpty(acceptLanguageCache)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            StringBuilder sb = new StringBuilder(language);
            if (!TextUtils.isEmpty(country)) {
                sb.append('-');
                sb.append(country);
                sb.append(',');
                sb.append(language);
            }
            acceptLanguageCache = sb.toString();
        }
        return acceptLanguageCache;
    }
}
