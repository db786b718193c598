package com.velmera.adx.hotfix;

import android.view.View;

import java.util.List;

public final class TrackingTask implements Runnable {
    public final List<String> deepTrackers;
    public final View view;

    public TrackingTask(List<String> deepTrackers, View view) {
        this.deepTrackers = deepTrackers;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            // Waits 50 ms before reporting. An interrupt is logged and reporting still goes ahead.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            AdLogger.warn(e);
        }
        ClickTouchBean params = new ClickTouchBean();
        long currTime = System.currentTimeMillis();
        // Both units come from one clock read, e.g. 1700000000123 ms gives 1700000000 s.
        long currTimeSeconds = currTime / 1000;
        params.setUserUpTimeMillisecond(currTime);
        params.setUserUpTimeSecond(currTimeSeconds);
        AdReportUtils.sendReportsOnLayout(deepTrackers, view, params);
    }
}
