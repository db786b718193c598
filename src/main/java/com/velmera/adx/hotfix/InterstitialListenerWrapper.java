/*
 * Sits between interstitial show events and an outer listener. Each event is first reported
 * through InterstitialAdLoader, then forwarded if the outer listener is not null. A click is
 * blocked when the loader's nativeModel says clicks are not allowed: it is reported with error
 * 1000 and not forwarded. Show and click events are always forwarded with ADType.H5, whatever type
 * arrived.
 */
package com.velmera.adx.hotfix;

import android.view.View;

import com.velmera.adx.enums.ADType;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.media.VelmeraAdapterError;

/**
 * 插屏广告回调包装：先交给加载器做点击校验和展示、关闭上报，再转发给外层回调。
 */
public final class InterstitialListenerWrapper implements InterstitialShowListener {
    public final InterstitialAdLoader loader;
    public final InterstitialShowListener listener;

    @Override
    public final void onAdShowError(String msg) {
        //loader
        loader.reportError(msg);
        //adapter
        if (listener != null) {
            listener.onAdShowError(msg);
        }
    }

    public InterstitialListenerWrapper(InterstitialAdLoader loader, InterstitialShowListener listener) {
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public final void onAdClicked(View view, ADType type) {
        ADType actual = ADType.H5;
        AxNativeModel nativeModel = this.loader.nativeModel;
        boolean isIntercept = false;
        //上报点击验证
        if (nativeModel != null) {
            isIntercept = !nativeModel.isClickAllowed();
        }
        // reportClick runs for every click. It gets a null error when the click is allowed.
        VelmeraAdapterError clickError = isIntercept ? new VelmeraAdapterError(1000, "click is no ready") : null;
        this.loader.reportClick(clickError);

        if (!isIntercept && this.listener != null) {
            this.listener.onAdClicked(view, actual);
        }
    }

    @Override
    public final void onAdClose() {
        //loader
        this.loader.reportClose();

        //adapter
        if (this.listener != null) {
            this.listener.onAdClose();
        }
    }

    @Override
    public final void onAdShow(View view, ADType type) {
        ADType actual = ADType.H5;
        this.loader.reportShow();
        if (this.listener != null) {
            this.listener.onAdShow(view, actual);
        }
    }
}
