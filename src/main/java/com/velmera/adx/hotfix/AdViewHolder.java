package com.velmera.adx.hotfix;

import android.view.ViewStub;
import android.widget.TextView;

import com.velmera.adx.view.RegionClickView;

/**
 * Mutable per-ad view state with public fields. The counts start at 0, and every other field keeps
 * the Java default until set.
 */
public final class AdViewHolder {

    public int state;
    public int skipSeconds;
    public int position;
    public ViewStub stubView;
    public int countdown;
    public int closeState;
    public TextView titleView;
    public TextView descView;
    public ClickableRegion material;
    public RegionClickView regionClickView;
    public int height;
    public float alpha;
    public float ratio;
    public String url;
    public int duration;
    public float progress;
    public long showTime;
    public long endTime;
    public long startTime;
    public int upX;
    public int upY;
    public int downX;
    public int downY;
    public int impressionCount = 0;
    public int clickCount = 0;
    public ShakeRecognizer.TimeSource config;
}
