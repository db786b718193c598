package com.velmera.adx.hotfix;

/**
 * Receives the outcome of a queued request: onStart, then onResult for a response whose
 * ResponseCode is 200-399 or onError otherwise, then onFinish.
 */
public abstract class RequestCallback<T> {

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onResult(ParsedResult result);

    /**
     * Gets the same ParsedResult type as onResult.
     */
    public abstract void onError(ParsedResult result);
}
