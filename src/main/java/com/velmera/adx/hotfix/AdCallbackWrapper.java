package com.velmera.adx.hotfix;

import android.view.View;

import com.velmera.adx.enums.ADType;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.media.VelmeraAdapterError;

/**
 * Reports each ad event to the loader before forwarding it to the caller's listener. delegate may
 * be null, and then events are only reported.
 */
public final class AdCallbackWrapper implements AdEventListener {

    public final AdEventListener delegate;

    public final SplashAdLoader loader;

    public AdCallbackWrapper(SplashAdLoader loader, AdEventListener delegate) {
        this.loader = loader;
        this.delegate = delegate;
    }

    @Override
    public final void onAdShow(View adView, ADType adType) {
        // The incoming type is overwritten, so the delegate always receives ADType.H5.
        adType = ADType.H5;
        loader.reportShow();
        if (delegate != null) {
            delegate.onAdShow(adView, adType);
        }
    }

    @Override
    public final void onAdClicked(View adView, int interactionType) {
        // Interaction type is forced to 1 whatever the caller passed.
        interactionType = 1;
        AxNativeModel nativeModel = loader.nativeModel;
        // With no native model the click counts as allowed.
        boolean isClickAllowed = nativeModel != null ? nativeModel.isClickAllowed() : true;
        VelmeraAdapterError error = isClickAllowed ? null : new VelmeraAdapterError(1000, "click is no ready");
        // Every click is reported. A blocked click carries error 1000 and is not forwarded to the
        // delegate.
        loader.reportClick(error);
        if (isClickAllowed) {
            if (delegate != null) {
                delegate.onAdClicked(adView, interactionType);
            }
        }
    }

    /**
     * Dismiss and skip share the dismissed flag under the loader's lock. Whichever comes first
     * reports the close and notifies the delegate, and any later one does nothing.
     */
    @Override
    public final void onAdDismiss() {
        boolean firstDismiss;
        synchronized (loader) {
            if (loader.dismissed) {
                firstDismiss = false;
            } else {
                loader.dismissed = true;
                firstDismiss = true;
            }
        }
        if (firstDismiss) {
            loader.reportClose();
            if (delegate != null) {
                delegate.onAdDismiss();
            }
        }
    }

    /**
     * Same once-only guard as onAdDismiss. A skip after a dismiss is dropped, and so is a dismiss
     * after a skip.
     */
    @Override
    public final void onAdSkip() {
        boolean firstDismiss;
        synchronized (loader) {
            if (loader.dismissed) {
                firstDismiss = false;
            } else {
                loader.dismissed = true;
                firstDismiss = true;
            }
        }
        if (firstDismiss) {
            loader.reportClose();
            if (delegate != null) {
                delegate.onAdSkip();
            }
        }
    }

    @Override
    public final void onAdShowError(String errorMessage) {
        loader.reportError(errorMessage);
        if (delegate != null) {
            delegate.onAdShowError(errorMessage);
        }
    }
}
