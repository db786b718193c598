package com.velmera.adx.sdk.bridge;

public interface BridgeHttpCallback<T> {
    void onSuccess(T result);

    /**
     * HttpBridge passes -1 when the call threw before a usable answer.
     */
    void onFailure(int code, String message);
}
