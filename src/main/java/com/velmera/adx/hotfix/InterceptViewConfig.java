package com.velmera.adx.hotfix;

import android.view.ViewStub;
import android.widget.TextView;

import com.velmera.adx.view.RegionClickView;

/**
 * Settings of the intercept views (button, shake, twist, slide) built by InterceptViewFactory, with
 * public fields. The two visibilities start at 0, and every other field keeps the Java default
 * until set.
 */
public final class InterceptViewConfig {

    public int shakeAxis;
    public int swipeWidth;
    public int interactionId;
    public ViewStub stubView;
    public int twistSize;
    public int swipeHeight;
    public TextView titleView;
    public TextView descView;
    public ClickableRegion clickableRegion;
    public RegionClickView regionClickView;
    public int shakeMode;
    public float shakeAngle;
    public float shakeThreshold;
    public String buttonText;
    public int shakeHandSize;
    public float twistThreshold;
    public long shakeDuration;
    public long shakeClickDebounce;
    public long shakeEffectiveDelay;
    public int buttonTextColor;
    public int buttonTextSize;
    public int buttonHeight;
    public int buttonMargin;
    /**
     * 0 is View.VISIBLE, so the title and the description show unless a caller changes these.
     */
    public int titleVisibility = 0;
    public int descVisibility = 0;
    /**
     * The shake timing is measured from this time source.
     */
    public ShakeRecognizer.TimeSource impressionTime;
}
