/*
 * Click-chain step that opens the model's landing page URL through BrowserLauncher, passing
 * isOutsideForWeb; the callback runs only when opening throws, after the error is logged.
 */
package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.model.AxNativeModel;

public final class LandingPageOpener implements ClickChainHandler {

    @Override
    public final void handle(Context context, AxNativeModel nativeModel, SimpleCallback callback) {
        try {
            BrowserLauncher.openUrl(nativeModel.isOutsideForWeb, nativeModel.landingPageUrl);
        } catch (Exception e) {
            //发生异常
            AdLogger.error(ErrorFormatter.appendMessage(e, new StringBuilder("openDeepLink failed::")));
            callback.onComplete();
        }
    }
}
