package com.velmera.adx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.velmera.adx.util.Dips;

/**
 * Root of a template ad that turns taps in its click region and swipes in its gesture region into
 * clicks. Regions are percentages (0-100) of the view. Only touches no child consumed reach it,
 * so buttons inside keep their own clicks.
 */
public class RegionClickView extends RelativeLayout {

    /**
     * A tap gives (0, 0, 0); a swipe gives its offsets in pixels and its direction (1 up, 2 down,
     * 3 left, 4 right).
     */
    public interface RegionClickListener {
        void onRegionClick(int xOff, int yOff, int sld);
    }

    public RegionClickListener listener;
    public boolean enableClick = true;
    public float clickLeft = 0f;
    public float clickTop = 0f;
    public float clickRight = 100f;
    public float clickBottom = 100f;
    public boolean enableGesture;
    public float gestureLeft;
    public float gestureTop;
    public float gestureRight;
    public float gestureBottom;
    /** In dp. */
    public int gestureTriggerDistance = 12;

    private float downX;
    private float downY;
    private final int touchSlop;

    public RegionClickView(Context context) {
        this(context, null);
    }

    public RegionClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(RegionClickListener listener) {
        this.listener = listener;
    }

    public void setRegionParams(boolean enableClick, float clickL, float clickT, float clickR, float clickB,
                                boolean enableGesture, float gestL, float gestT, float gestR, float gestB,
                                int gestureTriggerDistance) {
        this.enableClick = enableClick;
        this.clickLeft = clickL;
        this.clickTop = clickT;
        this.clickRight = clickR;
        this.clickBottom = clickB;
        this.enableGesture = enableGesture;
        this.gestureLeft = gestL;
        this.gestureTop = gestT;
        this.gestureRight = gestR;
        this.gestureBottom = gestB;
        this.gestureTriggerDistance = gestureTriggerDistance;
    }

    private boolean inRegion(float x, float y, float l, float t, float r, float b) {
        // Maps to a percentage of the view: x 540 on a 1080-pixel width gives 50. Before layout
        // the size is 0, and every point maps to 0.
        float px = getWidth() == 0 ? 0 : x * 100f / getWidth();
        float py = getHeight() == 0 ? 0 : y * 100f / getHeight();
        return px >= l && px <= r && py >= t && py <= b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // DOWN is claimed only inside an enabled region, so other touches fall through to
                // the parent. When this is false, no later event of that gesture arrives here.
                return (enableClick && inRegion(x, y, clickLeft, clickTop, clickRight, clickBottom))
                        || (enableGesture && inRegion(x, y, gestureLeft, gestureTop, gestureRight, gestureBottom));
            case MotionEvent.ACTION_UP:
                // Offsets are truncated to whole pixels.
                int dx = (int) (x - downX);
                int dy = (int) (y - downY);
                // The swipe region is tested at the down point and the tap region at the up point.
                // A swipe that is long enough wins over a tap.
                if (enableGesture && inRegion(downX, downY, gestureLeft, gestureTop, gestureRight, gestureBottom)
                        && Math.hypot(dx, dy) >= Dips.dipsToIntPixels(gestureTriggerDistance)) {
                    // Vertical wins ties: dx 30 and dy -30 give 1, up.
                    int sld = Math.abs(dy) >= Math.abs(dx) ? (dy < 0 ? 1 : 2) : (dx < 0 ? 3 : 4);
                    if (listener != null) {
                        listener.onRegionClick(dx, dy, sld);
                    }
                } else if (enableClick && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop
                        && inRegion(x, y, clickLeft, clickTop, clickRight, clickBottom)) {
                    // Reached only when the finger moved no more than the touch slop on either
                    // axis and lifted inside the tap region.
                    performClick();
                    if (listener != null) {
                        listener.onRegionClick(0, 0, 0);
                    }
                }
                // Moves and all other events are consumed, so the gesture stays with this view.
                return true;
            default:
                return true;
        }
    }
}
