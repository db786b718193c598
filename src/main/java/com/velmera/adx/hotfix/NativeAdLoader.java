package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.model.AdLoadMetrics;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdapterError;

/**
 * Loads one self-rendered native ad and wraps it in a NativeAdInteraction whose show, click and
 * close events are reported on this loader. Native ads never go through the cache pool.
 */
public final class NativeAdLoader extends AdAdapter {

    @Override
    public final VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.NATIVE;
    }

    /**
     * Codes: 3002 load error (also no fill), 3001 timeout, 6001 when building the interaction
     * throws; a rejected slot goes to onError with the validation code.
     */
    public final void load(Context context, AdSlot slot, AdLoadListener listener) {
        // A rejected slot stops here with the validation error, and AdLoader is never called.
        if (!validateSlot(slot, (code, message) -> listener.onError(code, message))) {
            return;
        }
        AdLoader.AdLoadListener loadListener = new AdLoader.AdLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoadResult(String requestId, AdLoadMetrics metrics, AxNativeModel model) {
                NativeAdInteraction interaction;
                try {
                    // The loader's state is set before the interaction is built, so its reports
                    // see this request.
                    NativeAdLoader.this.requestId = requestId;
                    nativeModel = model;
                    ready = true;
                    interaction = new NativeAdInteraction(context, model, new AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            // A click that is not allowed is still reported, with code 1000, as in
                            // the interstitial wrapper.
                            reportClick(model.isClickAllowed() ? null : new VelmeraAdapterError(1000, "click is no ready"));
                        }

                        @Override
                        public void onAdClose() {
                            reportClose();
                        }

                        @Override
                        public void onAdShow() {
                            reportShow();
                        }
                    });
                    // The slot's mute setting wins over the ad's own when the host gave one.
                    if (slot.isMute() != null) {
                        interaction.muted = slot.isMute();
                    }
                    // Load success is reported only once the interaction is built.
                    reportLoadSuccess(metrics);
                } catch (Exception e) {
                    String msg = "onAdLoad Exception " + e.getMessage();
                    // A failed build clears ready and reports 6001. onAdLoad is never called then.
                    ready = false;
                    reportLoadFail(msg, metrics);
                    listener.onError(6001, msg);
                    return;
                }
                // Called outside the try, so an exception from the host's callback is not turned
                // into 6001.
                listener.onAdLoad(interaction);
            }

            @Override
            public void onTimeout(AdLoadMetrics metrics) {
                // A timeout is reported to the loader and to the host with code 3001.
                reportLoadFail("广告超时", metrics);
                listener.onError(3001, "广告超时");
            }

            @Override
            public void onError(String message, AdLoadMetrics metrics) {
                reportLoadFail(message, metrics);
                listener.onError(3002, message);
            }
        };
        AdLoader.load(context, slot, AdFormatEnum.NATIVE, loadListener);
    }
}
