package com.velmera.adx.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A waving hand that asks the user to shake the phone; the shakes come from its motion delegate.
 */
public class ShakeHandView extends ImageView {

    public IMotionDelegate motionDelegate;
    private ObjectAnimator waveAnimator;

    public ShakeHandView(Context context) {
        this(context, null);
    }

    public ShakeHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMotionDelegate(IMotionDelegate motionDelegate) {
        this.motionDelegate = motionDelegate;
    }

    /**
     * Starts listening for shakes through the delegate set before, and waves the hand until
     * {@link #stopShake()}.
     */
    public void setShakeCallback(IMotionDelegate.ShakeCallback callback) {
        if (motionDelegate == null) {
            return;
        }
        // Registers on every call, but the null check below keeps a single animator.
        motionDelegate.registerShakeListener(callback);
        if (waveAnimator == null) {
            // Swings between -20 and 20 degrees, 300 ms each way, reversing until stopShake.
            waveAnimator = ObjectAnimator.ofFloat(this, "rotation", -20f, 20f);
            waveAnimator.setDuration(300);
            waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            waveAnimator.setRepeatMode(ValueAnimator.REVERSE);
            waveAnimator.start();
        }
    }

    /** Stops the sensors and the waving. */
    public void stopShake() {
        if (motionDelegate != null) {
            motionDelegate.release();
        }
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
        // Cancel leaves the hand mid-swing, so the rotation is reset to upright.
        setRotation(0f);
    }
}
