package com.velmera.adx.util.http;

/**
 * HTTP verbs; the constant name is the verb sent on the request line.
 */
public enum RequestMethod {
    GET,
    POST,
    /**
     * Responses to HEAD carry headers but no body.
     */
    HEAD
}
