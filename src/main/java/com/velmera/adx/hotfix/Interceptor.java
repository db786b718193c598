package com.velmera.adx.hotfix;

/** intercept request */
public interface Interceptor {

  /**
   * Gets the outgoing QueuedRequest and returns the ParsedResult for it.
   */
  ParsedResult intercept(QueuedRequest request);
}
