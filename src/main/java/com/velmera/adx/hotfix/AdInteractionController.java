/*
 * Tracks one native ad's impression and click on its view, sending each report at most once
 * through AdReportUtils along with the touch record gathered by the TouchTracker bound to that
 * view. The first click also keeps the model's deep-link tracker URLs and builds an ad info
 * object. tryAcquireClickAction debounces repeated clicks, and runClickAction passes an optional
 * callback into jumpDeepLink, which hands the model to AdClickHandler. onViewDestroy drops the
 * context, model and tracker, so later calls lose touch data and model details.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.bridge.AdInfoBridge;
import com.velmera.adx.view.IAdViewController;
import com.velmera.adx.view.IDeepLinkCallback;
import com.velmera.media.VelmeraAdInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class AdInteractionController implements IAdViewController {

    /**
     * Set from elapsedRealtime when the first impression is reported; stays 0 until then and goes
     * back to 0 on destroy.
     */
    public long impressionTime;
    public final AtomicBoolean impressionReported;
    public final AtomicBoolean clickReported;
    public final AtomicBoolean actionFlag;
    /**
     * Long.MIN_VALUE means no click has been accepted yet, so the first attempt always passes the
     * debounce check.
     */
    public final AtomicLong lastClickTime;

    public TouchTracker touchHandler;
    public Context context;
    public AxNativeModel nativeModel;
    public List<String> deepTrackers;
    public VelmeraAdInfo adInfo;

    public AdInteractionController(Context context, AxNativeModel nativeModel) {
        this.context = context;
        this.nativeModel = nativeModel;
        this.impressionReported = new AtomicBoolean();
        this.clickReported = new AtomicBoolean();
        this.actionFlag = new AtomicBoolean();
        this.lastClickTime = new AtomicLong(Long.MIN_VALUE);
        this.touchHandler = new TouchTracker();
    }

    public final void reportImp(List<String> urls, View target) {
        // Only the first caller, on any thread, sends the report; later calls are ignored even if
        // they pass other URLs.
        if (this.impressionReported.compareAndSet(false, true)) {
            this.impressionTime = SystemClock.elapsedRealtime();
            TouchTracker h = this.touchHandler;
            // Once the view is destroyed the tracker is gone, so reports go out without touch
            // data.
            AdReportUtils.sendReportsOnLayout(urls, target, h == null ? null : h.touchRecord);
        }
    }

    public final void reportClick(List<String> urls, View target) {
        if (this.clickReported.compareAndSet(false, true)) {
            TouchTracker h = this.touchHandler;
            AdReportUtils.sendReportsOnLayout(urls, target, h == null ? null : h.touchRecord);
            AxNativeModel m = this.nativeModel;
            // deepTrackers and adInfo are only filled when the model carries deep-link info;
            // otherwise they stay null.
            if (m != null && m.deepInfo != null) {
                this.deepTrackers = m.deepInfo.deepTrackers;
                this.adInfo = AdInfoBridge.create(
                        AdLoader.toBridgeFormat(m.adFormatEnum),
                        m.adUnitId,
                        m.requestId,
                        m.price,
                        0.0D,
                        "",
                        "",
                        "",
                        System.currentTimeMillis()
                );
            }
        }
    }

    public final long getImpressionTime() {
        return this.impressionTime;
    }

    public final void setClickAcceleration(float x, float y, float z) {
        TouchTracker tracker = this.touchHandler;
        if (tracker != null) {
            ClickTouchBean record = tracker.touchRecord;
            // The casts truncate toward zero, so 9.8f is stored as 9 and -2.7f as -2.
            record.setXMaxCcc((int) x);
            record.setYMaxCcc((int) y);
            record.setZMaxCcc((int) z);
        }
    }

    // Accepts a click only once the configured interval has passed since the last accepted one.
    public final boolean tryAcquireClickAction() {
        long now = SystemClock.elapsedRealtime();
        // The interval is read on every call, so a config change applies to the next click.
        long interval = LimoConfigManager.getInstance().getConfig().getClickActionDebounceMs();
        boolean accepted = true;
        long last;
        do {
            last = this.lastClickTime.get();
            // With an interval of 500 ms, last at 1000 and now at 1300, the gap of 300 is too
            // small: the click is rejected and lastClickTime is not changed. At now 1600 it is
            // accepted and 1600 is stored.
            if (last != Long.MIN_VALUE && now - last < interval) {
                accepted = false;
                break;
            }
        }while (!this.lastClickTime.compareAndSet(last, now));
        return accepted;
    }

    public final boolean jumpDeepLink(ControllerListener listener) {
        try {
            return AdClickHandler.judgeAdClick(
                    this.nativeModel,
                    this.context,
                    new DeepTrackingClickCallback(this, listener)
            );
        } catch (Exception ex) {
            // Any exception from click handling is logged and reported as a failed jump.
            AdLogger.logException(ex);
            return false;
        }
    }

    public final void bindViewTouchListener(View target) {
        if (target == null) return;

        TouchTracker tracker = this.touchHandler;
        if (tracker == null) return;

        // The tracker fills touchRecord from touches on this view, and later impression and click
        // reports send that record.
        target.setOnTouchListener(tracker);
    }

    public final void onViewDestroy() {
        // The once-only flags are not cleared, so reports already sent stay blocked after destroy.
        this.nativeModel = null;
        this.context = null;
        this.touchHandler = null;
        this.impressionTime = 0L;
    }

    public final boolean runClickAction(IDeepLinkCallback cb) {
        return cb == null
                ? jumpDeepLink(null)
                : jumpDeepLink(new ControllerListener(cb));
    }

    public final boolean runClickAction() {
        return jumpDeepLink(null);
    }

}
