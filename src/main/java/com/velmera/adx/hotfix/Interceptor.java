package com.velmera.adx.hotfix;

/** intercept request */
public interface Interceptor {

  /**
   * Gets the outgoing AdPayload and returns the HttpResult2 for it.
   */
  HttpResult2 intercept(AdPayload request);
}
