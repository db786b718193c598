package com.velmera.adx.hotfix;

/**
 * Type of the response headers held by HttpResult; ResponseHeaders implements it. It declares
 * no members.
 */
public interface HttpHeaders {

}
