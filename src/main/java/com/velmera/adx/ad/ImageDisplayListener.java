package com.velmera.adx.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.velmera.adx.hotfix.AdLogger;
import com.velmera.adx.util.ImageUtil;
import com.velmera.adx.util.ResUtils;
import com.velmera.adx.util.sketch.request.CancelCause;
import com.velmera.adx.util.sketch.request.DisplayListener;
import com.velmera.adx.util.sketch.request.FailedCause;
import com.velmera.adx.util.sketch.request.ImageFrom;
import com.velmera.adx.view.AxImageView;

/**
 * Forwards image-loader results to whatever listener the media view holds at callback time, so
 * release() silences it.
 */
public final class ImageDisplayListener implements DisplayListener {

    public final LMAdMediaView mediaView;

    public ImageDisplayListener(LMAdMediaView mediaView) {
        this.mediaView = mediaView;
    }

    @Override
    public void onStarted() {
        AdLogger.logDebug("广告图片素材加载开始");
    }

    @Override
    public void onCanceled(CancelCause cause) {
        AdLogger.logDebug("广告图片素材加载取消: " + cause);
    }

    @Override
    public void onFailed(FailedCause cause) {
        AdLogger.logDebug("广告图片素材加载失败" + cause);
        if (mediaView.listener != null)  mediaView.listener.onError(cause.toString());
    }

    @Override
    public void onCompleted(Bitmap bitmap, ImageFrom from, String mimeType) {
        // Readiness is reported before the blur work, so a blur failure cannot delay or cancel
        // onReady.
        if (mediaView.listener != null) mediaView.listener.onReady();
        // 启用模糊背景（仅图片且开关开启）
        if (mediaView.blurEnabled) {
            AxImageView ivBlurred = mediaView.mediaContainer.findViewById(ResUtils.getId(mediaView.mediaContainer.getContext(), "lm_ad_view_image_blurred_view"));
            try {
                // Blur radius 30. A failure is only logged, and the image stays shown without the
                // blurred background.
                ivBlurred.setImageBitmap(ImageUtil.doStackBlur(bitmap, 30));
                ivBlurred.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                AdLogger.logWarning("模糊处理失败", e);
            }
        }
    }
}
