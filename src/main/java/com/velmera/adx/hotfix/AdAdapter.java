package com.velmera.adx.hotfix;

import com.velmera.adx.model.AdLoadMetrics;
import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.sdk.AdSlot;
import com.velmera.adx.sdk.bridge.AdInfoBridge;
import com.velmera.adx.sdk.bridge.ReportBridge;
import com.velmera.adx.util.StringUtils;
import com.velmera.media.AdLog;
import com.velmera.media.VelmeRaLossInfo;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraAdapterError;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the per-format loaders: the slot, the loaded model and its ready flag, and the
 * load/show/click/close/bid reports of one ad.
 */
public abstract class AdAdapter {

    /** Receives the reason a slot was rejected. */
    public interface SlotErrorCallback {
        void onError(int code, String message);
    }

    public AdSlot adSlot;
    /** Request id of the loaded ad. */
    public String requestId;
    public AxNativeModel nativeModel;
    /** Set by the loader once the ad can be shown. */
    public volatile boolean ready;
    public boolean shown;
    public boolean dismissed;

    public abstract VelmeraAdFormat getAdFormat();

    /**
     * Keeps the slot and returns true when it names an ad unit; otherwise reports 1000 to the
     * callback.
     */
    public boolean validateSlot(AdSlot slot, SlotErrorCallback callback) {
        // A rejected slot is not kept, so adSlot keeps its earlier value.
        if (slot == null || StringUtils.isEmpty(slot.getAdId())) {
            callback.onError(1000, "adSlot or adId is empty");
            return false;
        }
        this.adSlot = slot;
        return true;
    }

    /** The ad's info for reports; price 0 until a model is loaded. */
    public VelmeraAdInfo getAdInfo(AdSlot slot) {
        AxNativeModel model = nativeModel;
        // The ad unit comes from the slot, then the model, then "". The requestId field is
        // preferred over the model's.
        String adUnitId = slot != null ? slot.getAdId() : model != null ? model.adUnitId : "";
        String id = !StringUtils.isEmpty(requestId) ? requestId : model != null ? model.requestId : "";
        return AdInfoBridge.create(getAdFormat(), adUnitId, id, model != null ? model.price : 0, 0d, "", "", "",
                System.currentTimeMillis());
    }

    /** The auction was won at winPrice. */
    public void notifyWin(double winPrice) {
        AdLogReporter.reportWinNotify(true, getAdInfo(adSlot), new VelmeRaLossInfo(winPrice));
    }

    /** Resets the once-only show and dismiss flags before a show. */
    public void prepareShow() {
        // Resetting shown lets reportShow report again for the next show.
        shown = false;
        dismissed = false;
    }

    public void reportLoadSuccess(AdLoadMetrics metrics) {
        report("ad_load", null, AdLoadTask.metricsToMap(metrics));
    }

    public void reportLoadFail(String message, AdLoadMetrics metrics) {
        report("ad_load", new VelmeraAdapterError(3002, message), AdLoadTask.metricsToMap(metrics));
    }

    /** Reports the first show only. */
    public void reportShow() {
        // Later calls for the same show send nothing.
        if (shown) {
            return;
        }
        shown = true;
        report("ad_show", null, null);
    }

    /** error is null for an allowed click. */
    public void reportClick(VelmeraAdapterError error) {
        report("ad_click", error, null);
    }

    public void reportClose() {
        report("ad_close", null, null);
    }

    public void reportError(String message) {
        // Show errors go out as ad_show with code 3008.
        report("ad_show", new VelmeraAdapterError(3008, message), null);
    }

    public void reportReward(boolean rewardVerify) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("rewardVerify", rewardVerify);
        report("ad_reward", null, extra);
    }

    private void report(String event, VelmeraAdapterError error, Map<String, Object> extra) {
        try {
            AdLog log = AdLogReporter.buildLog(event, getAdInfo(adSlot), error);
            // extra is set even when null, replacing whatever buildLog put there.
            log.extra = extra;
            ReportBridge.logNormPriority(1, log);
        } catch (Throwable e) {
            AdLogger.error(e);
        }
    }
}
