package com.velmera.adx.hotfix;

/** intercept request */
public interface Interceptor {

  /**
   * Gets the outgoing QueuedRequest and returns the HttpResult2 for it.
   */
  HttpResult2 intercept(QueuedRequest request);
}
