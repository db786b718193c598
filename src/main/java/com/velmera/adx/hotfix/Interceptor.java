package com.velmera.adx.hotfix;

/** intercept request */
public interface Interceptor {

  /**
   * Gets the outgoing AdPayload and returns the ParsedResult for it.
   */
  ParsedResult intercept(AdPayload request);
}
