/*
 * Acts as a click-chain step for download ads. It logs the request id, download URL and package
 * name, printing "null" for any missing piece. It then passes the callback, wrapped in a
 * ChainCompletionHolder, to AdClickHandler.handleDownloadClick. If that call throws, the error is
 * logged and callback.onComplete runs directly, so the chain still finishes.
 */
package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.model.AxNativeModel;

/**
 * 下载类广告处理
 */
public final class DownloadHandler implements ClickChainHandler {
    @Override
    public final void handle(Context context, AxNativeModel model, SimpleCallback callback) {
        AdLogger.debug(new Object[]{"demoSdk", new StringBuilder("[event=downloadHandler_enter]")
                .append("[requestId=").append(model != null ? model.requestId : "null").append("]")
                .append("[url=").append(model != null && model.downloadInfo != null ? model.downloadInfo.url : "null").append("]")
                .append("[packageName=").append(model != null && model.downloadInfo != null ? model.downloadInfo.packageName : "null").append("]")
                .toString()});
        try {
            AdClickHandler.handleDownloadClick(context, model, new ChainCompletionHolder(callback));
        } catch (Exception e) {
            AdLogger.error(ErrorFormatter.appendMessage(e, new StringBuilder("openDeepLink failed::")));
            callback.onComplete();
        }
    }



}
