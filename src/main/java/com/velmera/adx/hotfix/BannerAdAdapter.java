/*
 * Loads a banner ad through AdLoader. On a result it stores the request id and model, marks the
 * adapter ready and builds a BannerAdView whose callbacks forward each event to the caller's
 * listener and to the matching report method. Failures map to distinct codes. An exception in the
 * success path gives 6001, a loader timeout gives 3001 and a loader error gives 3002. All three go
 * through reportLoadFail before the listener's onError. Every forward checks the listener for null
 * first, so a null listener only disables callbacks.
 */
package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.model.AdLoadMetrics;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdapterError;

/**
 * Banner 广告适配实现：
 * - 加载成功后创建 bannerView；
 * - 一旦加载结束，会同步 ready / nativeModel / requestId；
 * - 把调用方传入的回调，绑定到 bannerView。
 */
public final class BannerAdAdapter extends AdAdapter {

    // 真正渲染的视图
    public BannerAdView bannerView;

    @Override
    public final VelmeraAdFormat getAdFormat() {
        return VelmeraAdFormat.BANNER;
    }

    /**
     * If validateSlot rejects the slot, nothing is loaded and the caller gets only the validation
     * error code and message.
     */
    public final void load(Context context, final AdSlot slot, BannerAdListener listener) {
        if (!validateSlot(slot, (code, msg) -> {
            if (listener != null) listener.onError(code, msg);
        })) return;


        AdLoader.AdLoadListener loadListener = new AdLoader.AdLoadListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoadResult(String requestId, AdLoadMetrics metrics, AxNativeModel result) {
                try {
                    // requestId and nativeModel are inherited fields, so other adapter code sees
                    // the latest result once this runs.
                    BannerAdAdapter.this.requestId = requestId;
                    BannerAdAdapter.this.nativeModel = result;

                    // 标记已就绪
                    ready = true;
                    // ready is set before the view is constructed; if construction throws, the
                    // catch below sets it back to false.
                    bannerView = new BannerAdView(context, slot, result);
                    // 把调用方的生命周期回调绑定到真实 view 上
                    bannerView.adListener = new BannerAdListener() {
                        @Override
                        public void onBannerAdLoad() {
                            // ready 在 onLoadResult 里设置了，这里可以不处理
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Errors raised by the view after loading go to reportError, not
                            // reportLoadFail, because loading already succeeded.
                            if (listener != null) {
                                listener.onError(code, msg);
                            }
                            reportError(msg);
                        }

                        @Override
                        public void onAdClicked() {
                            // 根据当前广告是否允许点击，决定上报成功还是失败
                            boolean clickOk = true;
                            // The model is read when the click happens; a null model counts as
                            // clickable, so the click is reported as a success.
                            AxNativeModel currentNativeModel = nativeModel;
                            if (currentNativeModel != null) {
                                clickOk = currentNativeModel.isClickAllowed();
                            }

                            // 成功时 error 传 null，失败时传一个错误
                            reportClick(clickOk ? null : new VelmeraAdapterError(1000, "click is no ready"));
                            // 只有在允许点击的情况下，才向上层透出 onAdClicked
                            if (clickOk && listener != null) {
                                listener.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            if (listener != null) {
                                listener.onAdShow();
                            }
                            reportShow();
                        }

                        @Override
                        public void onAdClose() {
                            if (listener != null) {
                                listener.onAdClose();
                            }
                            reportClose();

                        }
                    };

                    // Success is reported before the caller's onBannerAdLoad. An exception thrown
                    // from that callback still lands in the catch below, which clears ready and
                    // reports a failure.
                    reportLoadSuccess(metrics);
                    // 通知上层
                    if (listener != null) {
                        listener.onBannerAdLoad();
                    }
                } catch (Exception e) {
                    // Example: a runtime exception with message "x" becomes "onAdLoad Exception x"
                    // with code 6001.
                    String errMsg = "onAdLoad Exception " + e.getMessage();
                    ready = false;
                    reportLoadFail(errMsg, metrics);
                    if (listener != null) {
                        listener.onError(6001, errMsg);
                    }
                }
            }

            @Override
            public void onTimeout(AdLoadMetrics metrics) {
                String msg = "广告超时";
                // Timeouts are reported with a fixed message and code 3001; the caller cannot tell
                // them from other errors except by code.
                reportLoadFail(msg, metrics);
                if (listener != null) {
                    listener.onError(3001, msg);
                }
            }

            @Override
            public void onError(String msg, AdLoadMetrics metrics) {
                reportLoadFail(msg, metrics);
                if (listener != null) {
                    listener.onError(3002, msg);
                }
            }
        };
        // The adapter's state changes only through loadListener, so ready stays false until
        // onLoadResult completes.
        AdLoader.load(context, slot, AdFormatEnum.BANNER, loadListener);
    }

}
