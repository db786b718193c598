package com.velmera.adx.hotfix;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable that sends a batch of report items about 50 ms after it starts, stamping a fresh
 * ClickTouchBean with the send time.
 */
public final class DelayedReportTask implements Runnable {

    public final boolean useShell;
    public final boolean highPriority;
    public final List items;
    public final String userAgent;

    public DelayedReportTask(ArrayList items, String userAgent, boolean useShell, boolean highPriority) {
        this.items = items;
        this.userAgent = userAgent;
        this.useShell = useShell;
        this.highPriority = highPriority;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short; the reports are still sent.
            AdLogger.warn(e);
        }
        ClickTouchBean touchMetrics = new ClickTouchBean();
        long now = System.currentTimeMillis();
        touchMetrics.setUserUpTimeMillisecond(now);
        // Seconds are truncated from milliseconds; for example, 12999 ms gives 12 s.
        touchMetrics.setUserUpTimeSecond(now / 1000L);
        AdReportUtils.sendReports(this.items, null, touchMetrics, this.userAgent, this.useShell, this.highPriority);
    }
}
