package com.velmera.adx.hotfix;

import java.util.List;

/**
 * Mutable state for stepping through reward URLs. type is MODE_GAP or MODE_INTERVAL.
 */
public final class RewardUrlSchedule {
    public static final int MODE_GAP = 1;
    /** Schedule by duration interval */
    public static final int MODE_INTERVAL = 2;
    public String id;
    public int type;
    public int rewardGap;
    public int rewardN;
    public List<String> urls;
    public int index = 0;
    public boolean paused = false;

    // --- for interval scheduling ---
    public long lastScheduleTime = -1;  // timestamp of last trigger
    public long intervalMs = 0;         // interval in millis

    public long remainingMs = -1;

    /**
     * urls is stored as given. index, paused and the timing fields keep their initial values.
     */
    public RewardUrlSchedule(String id, int type, List<String> urls, int rewardGap, int rewardN) {
        this.id = id;
        this.urls = urls;
        this.type = type;
        this.rewardGap = rewardGap;
        this.rewardN = rewardN;
    }

}
