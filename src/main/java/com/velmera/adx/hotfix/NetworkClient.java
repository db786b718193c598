package com.velmera.adx.hotfix;

/**
 * Opens the connection of a request and returns its response.
 */
public interface NetworkClient {

    /**
     * NetworkExecutor returns failures inside the response instead of throwing.
     */
    HttpResponse connect(HttpRequest request);
}
