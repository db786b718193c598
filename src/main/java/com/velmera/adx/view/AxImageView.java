package com.velmera.adx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velmera.adx.util.sketch.SketchManager;
import com.velmera.adx.util.sketch.request.CancelCause;
import com.velmera.adx.util.sketch.request.DisplayListener;
import com.velmera.adx.util.sketch.request.FailedCause;
import com.velmera.adx.util.sketch.request.ImageFrom;

/**
 * An ImageView that shows remote images through the SDK's image loader. Answers go to the listener
 * set at the time they arrive; an answer for an image the view no longer wants is reported as
 * canceled and not shown.
 */
public class AxImageView extends ImageView {

    private DisplayListener displayListener;
    private int displayCount;

    public AxImageView(Context context) {
        super(context);
    }

    public AxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be null, which silences later answers. */
    public void setDisplayListener(DisplayListener listener) {
        this.displayListener = listener;
    }

    /** Loads and shows the image at url; call on the main thread. */
    public void displayImage(String url) {
        // Each call takes a new number. Only the callback whose number is still the latest may
        // touch the view, so a slower earlier load never overwrites a newer image.
        final int request = ++displayCount;
        if (displayListener != null) {
            displayListener.onStarted();
        }
        SketchManager.load(getContext(), url, new SketchManager.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap, ImageFrom from, String mimeType) {
                // A stale answer is reported as canceled, and its bitmap is not shown.
                if (replaced(request)) {
                    return;
                }
                setImageBitmap(bitmap);
                if (displayListener != null) {
                    displayListener.onCompleted(bitmap, from, mimeType);
                }
            }

            @Override
            public void onFailed(FailedCause cause) {
                if (!replaced(request) && displayListener != null) {
                    displayListener.onFailed(cause);
                }
            }
        });
    }

    /**
     * True when displayImage was called again after this request. The cancel goes to whichever
     * listener is set now, not the one set at request time.
     */
    private boolean replaced(int request) {
        if (request == displayCount) {
            return false;
        }
        if (displayListener != null) {
            displayListener.onCanceled(CancelCause.REPLACED);
        }
        return true;
    }
}
