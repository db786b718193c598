package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.model.AxNativeModel;

public final class InstalledAppOpener implements ClickChainHandler {
    @Override
    public final void handle(Context context, AxNativeModel axNativeModel, SimpleCallback simpleCallback) {
        try {
            if (!AdClickHandler.openInstalledApp(context, axNativeModel)) {
                simpleCallback.onComplete();
            }
        } catch (Exception e) {
            AdLogger.logWarn(ErrorFormatter.appendMessage(e, new StringBuilder("openDeepLink failed::")));
            simpleCallback.onComplete();
        }
    }
}
