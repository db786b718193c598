package com.velmera.adx.hotfix;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records one view's touch positions and times into a single ClickTouchBean. A down event stores
 * raw screen and view-relative coordinates. An up event stores both kinds of coordinates plus the
 * release time. Returning false leaves the event for the view's own handling.
 */
public final class TouchTracker implements View.OnTouchListener {

    public final ClickTouchBean touchRecord = new ClickTouchBean();

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                this.touchRecord.setCbAupX((int) event.getX());
                this.touchRecord.setCbAupY((int) event.getY());
                this.touchRecord.setCbUpX((int) event.getRawX());
                this.touchRecord.setCbUpY((int) event.getRawY());
                long nowMillis = System.currentTimeMillis();
                // Seconds come from integer division, so for example 12345 ms becomes 12.
                long nowSeconds = nowMillis / 1000L;
                this.touchRecord.setUserUpTimeMillisecond(nowMillis);
                this.touchRecord.setUserUpTimeSecond(nowSeconds);
                break;
            case MotionEvent.ACTION_DOWN:
                this.touchRecord.setCbDownX((int) event.getRawX());
                this.touchRecord.setCbDownY((int) event.getRawY());
                this.touchRecord.setCbAdownX((int) event.getX());
                this.touchRecord.setCbAdownY((int) event.getY());
                // The down time is set only while it is still 0, so it keeps the first press.
                // Later presses update coordinates but not the time.
                if (this.touchRecord.getUserDownTimeMillisecond() == 0L) {
                    nowMillis = System.currentTimeMillis();
                    nowSeconds = nowMillis / 1000L;
                    this.touchRecord.setUserDownTimeSecond(nowSeconds);
                    this.touchRecord.setUserDownTimeMillisecond(nowMillis);
                }
                break;
            default:
        }

        return false;
    }
}
