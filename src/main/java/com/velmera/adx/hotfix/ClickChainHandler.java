package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.model.AxNativeModel;

public interface ClickChainHandler {
    /**
     * In this package, callback.onComplete signals a jump that failed or could not start.
     */
    void handle(Context context, AxNativeModel model, SimpleCallback callback);
}
