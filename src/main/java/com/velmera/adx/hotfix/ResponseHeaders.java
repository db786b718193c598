package com.velmera.adx.hotfix;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Request or response headers, names ignoring case. A response also carries its status code in
 * the pseudo-header "ResponseCode".
 */
public final class ResponseHeaders extends SortedMultiValueMap<String, String> implements HttpHeaders {

    public ResponseHeaders() {
        super(new CaseInsensitiveComparator());
    }

    /**
     * The first value of name read as an HTTP date, in epoch milliseconds; 0 when absent or not a
     * date.
     */
    public long getDateHeader(String name) {
        // Values are stored as Strings.
        String value = (String) getFirst(name);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // A new format per call, as SimpleDateFormat is not thread-safe; Locale.US keeps day and
        // month names English. Other date forms return 0.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(HttpUtils.gmtTimeZone);
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
