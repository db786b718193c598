package com.velmera.adx.hotfix;

import java.util.List;

/**
 * Result of a request: headers, a body cast to T, and any error.
 */
public final class ParsedResult <T>{

    public final HttpHeaders headers;
    public final T body;
    public final Exception error;
    public final BytesParser<T> request;

    /**
     * Raw parameter types: nothing here checks the parser or the body against T.
     */
    public ParsedResult(BytesParser request,
                       HttpHeaders headers,
                       Object body,
                       Exception error) {
        this.request = request;
        this.headers = headers;
        // Unchecked cast. A body of the wrong type only fails later, where it is used as T.
        this.body = (T) body;
        this.error = error;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        // Append headers if available
        if (headers != null) {
            // headers must be a MultiValueMap, or this cast throws ClassCastException.
            MultiValueMap multiValueHeaders = (MultiValueMap) headers;
            // A key with several values prints one line per value.
            for (Object keyObj : multiValueHeaders.values.keySet()) {
                String key = (String) keyObj;
                for (String val : (List<String>) multiValueHeaders.getValues(key)) {
                    // A null key prints the value alone, without the "key: " prefix.
                    if (key != null) {
                        sb.append(key).append(": ");
                    }
                    sb.append(val).append("\n");
                }
            }
        }

        // Append body if available
        if (body != null) {
            // The body follows the last header line directly, with no blank line between.
            sb.append(body.toString());
        }

        return sb.toString();
    }
}
