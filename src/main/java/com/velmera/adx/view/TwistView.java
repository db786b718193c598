package com.velmera.adx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A phone icon that turns with the twist progress; the twist comes from its motion delegate's
 * gyroscope.
 */
public class TwistView extends ImageView {

    /** Scale passed to the twist detector unless the ad sets its own. */
    public float sensitivity = 1f;
    public IMotionDelegate motionDelegate;

    public TwistView(Context context) {
        this(context, null);
    }

    public TwistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setMotionDelegate(IMotionDelegate motionDelegate) {
        this.motionDelegate = motionDelegate;
    }

    /**
     * Starts the twist detection through the delegate set before; the icon turns up to 90 degrees
     * as the progress grows, and the callback hears progress and completion.
     */
    public void setTwistCallback(IMotionDelegate.TwistCallback callback) {
        if (motionDelegate == null) {
            return;
        }
        // The field is read at call time, so setSensitivity after this does not change the running
        // detection.
        motionDelegate.setTwistSensitivity(sensitivity);
        motionDelegate.registerTwistListener(new IMotionDelegate.TwistCallback() {
            @Override
            public void onTwistProgress(float progress) {
                // Progress 0.5 turns the icon 45 degrees; at 1 it stands at 90.
                setRotation(progress * 90f);
                callback.onTwistProgress(progress);
            }

            @Override
            public void onTwistCompleted(int twistX, int twistY, int twistZ, int duration) {
                callback.onTwistCompleted(twistX, twistY, twistZ, duration);
            }
        });
    }

    /** The gyroscope stops when the view leaves the screen. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach stops the sensors even if the owner never calls release.
        if (motionDelegate != null) {
            motionDelegate.release();
        }
    }
}
