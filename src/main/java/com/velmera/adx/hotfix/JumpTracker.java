package com.velmera.adx.hotfix;

import com.velmera.adx.model.AxNativeModel;
import com.velmera.adx.model.RewardBean;

import java.util.Map;

public final class JumpTracker {
    public Map<String, Object> extraInfo;
    public AxNativeModel model;
    public Listener listener;
    /**
     * Seconds still to count down, taken from rewardInfo.rewardN; for example, rewardN 15 starts
     * at 15.
     */
    public int remainSeconds = 0;
    public long clickJumpTime;
    public String taskId;

    /**
     * These flags change only through code outside this class.
     */
    public boolean rewardGiven = false;
    public boolean clickJump = false;
    /**
     * A new tracker starts with no reward given, no jump clicked, and its first jump still to come.
     */
    public boolean firstJump = true;

    public interface Listener {
        void onTick(int remainSeconds);
        void onFinished();
        void onUrl(String urlType);
    }

    /**
     * remainSeconds stays 0 when the model or its rewardInfo is null.
     */
    public JumpTracker(Map params, AxNativeModel nativeModel, CountdownListener listener) {
        // params is kept by reference, so later changes by the caller show here.
        this.extraInfo = params;
        this.model = nativeModel;
        this.listener = listener;
        if (nativeModel != null) {
            RewardBean rewardInfo = nativeModel.rewardInfo;
            if (rewardInfo != null) {
                this.remainSeconds = rewardInfo.rewardN;
            }
        }
    }

}
