package com.velmera.adx.util.sketch.request;

import android.graphics.Bitmap;

/** Progress of one image display; every call comes on the main thread. */
public interface DisplayListener {
    void onStarted();

    void onCanceled(CancelCause cause);

    void onFailed(FailedCause cause);

    /**
     * AxImageView has already set the bitmap on the view when this is called.
     */
    void onCompleted(Bitmap bitmap, ImageFrom from, String mimeType);
}
