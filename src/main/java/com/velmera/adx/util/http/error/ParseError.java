package com.velmera.adx.util.http.error;

/**
 * The response body could not be parsed.
 */
public class ParseError extends Exception {

    /**
     * The message says what failed. No cause is kept.
     */
    public ParseError(String message) {
        super(message);
    }
}
