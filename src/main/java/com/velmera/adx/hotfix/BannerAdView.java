package com.velmera.adx.hotfix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.ThreadBridge;
import com.velmera.adx.util.Dips;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.sketch.request.CancelCause;
import com.velmera.adx.util.sketch.request.DisplayListener;
import com.velmera.adx.util.sketch.request.FailedCause;
import com.velmera.adx.util.sketch.request.ImageFrom;
import com.velmera.adx.view.AxImageView;

/**
 * Banner template: the ad's first image at the slot's size (dp) with a close button, in an
 * exposure container that reports one impression once 20% of it is visible. The host attaches
 * rootView; events go to adListener, which may be null after destroy.
 */
public final class BannerAdView {

    public BannerAdListener adListener;
    public ImageView imageView;
    public View rootView;
    public final AxNativeModel model;
    public final AdInteractionController controller;

    public BannerAdView(Context context, AdSlot slot, AxNativeModel model) {
        this.model = model;
        this.controller = new AdInteractionController(context, model);
        ExposureView container = new ExposureView(context);
        ResUtils.inflate(context, "lm_view_banner", container);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                Dips.dipsToIntPixels(slot.getWidget()), Dips.dipsToIntPixels(slot.getHeight())));
        // The impression comes from the container's exposure callback, not from attaching the
        // view.
        container.setExposureListener(this::onImpression);
        // Touches on the container fill the touch record sent with the click report.
        controller.bindViewTouchListener(container);
        // The whole banner is clickable; clicks on the close button go to its own listener
        // instead.
        container.setOnClickListener(this::handleClick);
        container.findViewById(ResUtils.getId(context, "lm_banner_close")).setOnClickListener(v -> close());
        rootView = container;

        AxImageView image = container.findViewById(ResUtils.getId(context, "lm_banner_image"));
        imageView = image;
        image.setDisplayListener(new DisplayListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCanceled(CancelCause cause) {
            }

            @Override
            public void onFailed(FailedCause cause) {
                // Posted: an empty URL fails at once, before the adapter has set adListener.
                ThreadBridge.runOnUiThread("", () -> {
                    if (adListener != null) {
                        adListener.onError(6001, "banner image failed: " + cause);
                    }
                });
            }

            @Override
            public void onCompleted(Bitmap bitmap, ImageFrom from, String mimeType) {
            }
        });
        // A null or empty image list gives an empty URL.
        image.displayImage(model.imgInfos == null || model.imgInfos.isEmpty() ? "" : model.imgInfos.get(0).url);
    }

    private void onImpression() {
        // reportImp ignores repeat calls, but onAdShow is called each time this runs.
        controller.reportImp(model.impUrls, rootView);
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    /** Debounced by the controller; the listener hears of the click before it is reported and dispatched. */
    private void handleClick(View view) {
        // A rejected click reaches neither the listener nor the reports.
        if (!ShellCompat.checkClickAllowed(controller)) {
            return;
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
        if (controller.touchHandler != null) {
            // Marks the record as a click before reportClick sends it.
            controller.touchHandler.touchRecord.setInteractionType(ClickTouchBean.SLD_CLICK);
        }
        controller.reportClick(model.clickUrls, view);
        controller.runClickAction();
    }

    private void close() {
        // GONE frees the banner's space; the views and controller are kept.
        rootView.setVisibility(View.GONE);
        if (adListener != null) {
            adListener.onAdClose();
        }
    }
}
