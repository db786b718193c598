/*
 * Loads an app-open ad by running AdLoader.load with the SPLASH format and an inline listener. On
 * success, the result is stored in inherited state, a half-screen or full-screen view is built
 * according to the template id, and the caller is told through onAdLoad. Load errors, timeouts and
 * view failures reach the caller as onError codes and are also reported as load failures.
 */
package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.enums.AdTemplateEnum;
import com.velmera.adx.model.AdLoadMetrics;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.VelmeraAdFormat;

public final class SplashAdLoader extends AdAdapter {

    /**
     * Holds the caller's listener only after a successful load and view build; before that it
     * keeps its previous value.
     */
    public SplashLoadListener listener;

    public BaseNativeAdView adView;

    @Override
    public final VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.APPOPEN;
    }

    /**
     * Stops when validateSlot rejects the slot, with the rejection forwarded to loadListener.onError.
     * Codes: 3002 load error, 3001 timeout, 3009 when building the view throws.
     */
    public final void loadSplash(Context context, AdSlot adSlot, SplashLoadListener loadListener) {
        if (!validateSlot(adSlot, (code, message) -> {
            if (loadListener != null) {
                loadListener.onError(code, message);
            }
        })) {
            return;
        }
        AdLoader.AdLoadListener adListener = new AdLoader.AdLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoadResult(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel axNativeModel) {
                AdLogger.log("onSplashAdLoad success");
                try {
                    // requestId, nativeModel and ready are set before the view is built. ready is
                    // cleared again if construction throws and 3009 is sent.
                    SplashAdLoader.this.requestId = requestId;
                    nativeModel = axNativeModel;
                    ready = true;
                    // A null model or an empty template_id falls back to the full-screen image
                    // template. Only an id equal to the half-screen template's picks
                    // SplashHalfScreenView, so any other id, the fallback included, builds
                    // SplashFullScreenView.
                    String currentTemplateId;
                    if (axNativeModel != null && !StringUtils.isEmpty(axNativeModel.template_id)) {
                        currentTemplateId = axNativeModel.template_id;
                    } else {
                        currentTemplateId = AdTemplateEnum.SPLASH_FULL_SCREEN_IMAGE.getTemplateId();
                    }
                    if (!StringUtils.equals(currentTemplateId, AdTemplateEnum.SPLASH_FULL_SCREEN_HALF.getTemplateId())) {
                        adView = new SplashFullScreenView(context, adSlot, axNativeModel);
                    } else {
                        adView = new SplashHalfScreenView(context, adSlot, axNativeModel);
                    }
                    listener = loadListener;
                    if (loadListener != null) {
                        loadListener.onAdLoad();
                    }
                    SplashAdLoader.this.reportLoadSuccess(adLoadMetrics);
                } catch (Exception e) {
                    AdLogger.error(e);
                    ready = false;
                    if (loadListener != null) {
                        loadListener.onError(3009, e.getMessage());
                    }
                    SplashAdLoader.this.reportLoadFail(e.getMessage(), adLoadMetrics);
                }
            }

            @Override
            public void onError(String errorMessage,
                                AdLoadMetrics adLoadMetrics) {
                AdLogger.log("onSplashAdLoad onError reason : " + errorMessage);
                // The failure is reported before the caller is told, here and in onTimeout.
                SplashAdLoader.this.reportLoadFail(errorMessage, adLoadMetrics);
                if (loadListener != null) {
                    loadListener.onError(3002, errorMessage);
                }
            }

            @Override
            public void onTimeout(AdLoadMetrics adLoadMetrics) {
                SplashAdLoader.this.reportLoadFail("广告超时", adLoadMetrics);
                if (loadListener != null) {
                    loadListener.onError(3001, "广告超时");
                }
            }
        };
        // Setup failures inside AdLoader.load come back through onError, so the caller sees them
        // as 3002.
        AdLoader.load(context, adSlot, AdFormatEnum.SPLASH, adListener);
    }
}
