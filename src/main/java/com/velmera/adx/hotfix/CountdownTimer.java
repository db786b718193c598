package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.RewardBean;

import java.util.Map;

public final class CountdownTimer {
    public Map<String, Object> params;
    public AxNativeModel nativeModel;
    public Listener listener;
    public int rewardAmount = 0;
    public long startTime;
    public String scene;

    public boolean loaded = false;
    public boolean closed = false;
    /**
     * A new timer starts not loaded and not closed, and closing is allowed.
     */
    public boolean canClose = true;

    public interface Listener {
        void onTick(int remainSeconds);
        void onFinished();
        void onUrl(String urlType);
    }

    /**
     * rewardAmount stays 0 when the model or its rewardInfo is null.
     */
    public CountdownTimer(Map params, AxNativeModel nativeModel, CountdownListener listener) {
        this.params = params;
        this.nativeModel = nativeModel;
        this.listener = listener;
        if (nativeModel != null) {
            RewardBean rewardInfo = nativeModel.rewardInfo;
            if (rewardInfo != null) {
                this.rewardAmount = rewardInfo.rewardN;
            }
        }
    }

}
