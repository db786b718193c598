/*
 * Loads one interstitial ad for a slot and builds its view. load first validates the slot, then
 * hands the request to AdLoader with a callback. On a result, the callback stores the request id
 * and model, marks the ad ready, picks a half-screen or full-screen view from the template id,
 * reports success and notifies the listener. Errors and timeouts reach the listener with codes
 * 3002 and 3001. The listener field is assigned at the end of a successful result callback, after
 * onInterAdLoad has been called.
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

/**
 *
 * 插屏广告管理类
 */
public final class InterstitialAdLoader extends AdAdapter {

    public InterstitialAdView adView;
    public InterAdListener listener;

    /**
     * 加载广告
     */
    public final void load(final Context context, final AdSlot slot, final InterAdListener listener) {
        // A slot rejected by validateSlot stops the load here. Its code and message reach the
        // caller only through this lambda, which skips a null listener.
        if (!validateSlot(slot, (code, message) -> {
            if (null != listener) {
                listener.onError(code, message);
            }
        })) {
            return;
        }

        AdLoader.AdLoadListener loadListener = new AdLoader.AdLoadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoadResult(String requestId, AdLoadMetrics adLoadMetrics, AxNativeModel axNativeModel) {

                // Any exception while storing the result or building the view is reported as
                // error 6001 instead of a load callback.
                try {
                    //渲染广告
                    InterstitialAdLoader.this.requestId = requestId;
                    InterstitialAdLoader.this.nativeModel = axNativeModel;
                    // The load key, the model and the loaded state are recorded before the
                    // view is built; the loaded state is cleared again if building fails.
                    ready = true;
                    // 无模板ID时按全屏模板处理
                    String templateId = axNativeModel != null && !StringUtils.isEmpty(axNativeModel.template_id)
                            ? axNativeModel.template_id : AdTemplateEnum.INTER_FULL_SCREEN.getTemplateId();
                    // Only an exact half-screen template id gets InterstitialTemplateView. Any other id,
                    // and an empty one, gets the full-screen view.
                    adView = StringUtils.equals(templateId, AdTemplateEnum.INTER_HALF_SCREEN.getTemplateId()) ?
                            new InterstitialTemplateView(context, slot, axNativeModel)
                            : new InterstitialFullScreenView(context, slot, axNativeModel);
                    reportLoadSuccess(adLoadMetrics);
                    if (null != listener) {
                        listener.onInterAdLoad();
                    }
                    // The listener is stored only after onInterAdLoad returns. If that call
                    // throws, the field keeps its earlier value and the 6001 error path runs
                    // instead.
                    InterstitialAdLoader.this.listener = listener;
                } catch (Exception e) {
                    // The loaded state is cleared because the result could not be turned into a
                    // usable view.
                    ready = false;
                    reportLoadFail(e.getMessage(), adLoadMetrics);
                    if (null != listener) {
                        listener.onError(6001, "onAdLoad Exception " + e);
                    }
                    return;
                }
            }

            @Override
            public void onError(String code, AdLoadMetrics metrics) {
                reportLoadFail(code, metrics);
                if (null != listener) {
                    // The loader's string code is passed as the message under the fixed code 3002.
                    listener.onError(3002, code);
                }
            }

            @Override
            public void onTimeout(AdLoadMetrics metrics) {
                reportLoadFail("广告超时", metrics);
                if (null != listener) {
                    // A timeout is reported as load failure metrics and as error 3001, with the
                    // same text in both.
                    listener.onError(3001, "广告超时");
                }
            }
        };

        // The INTER format tells the shared loader which kind of ad to request for this slot.
        AdLoader.load(context, slot, AdFormatEnum.INTER, loadListener);
    }

    @Override
    public final VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.INTERSTITIAL;
    }

}
