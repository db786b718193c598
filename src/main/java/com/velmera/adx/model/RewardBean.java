/*
 * Holds reward-ad settings read from JSON: tracker URL lists, reward timing and count values, the
 * trigger type and popup options. Missing keys take the fallbacks given in the constructor.
 */
package com.velmera.adx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardBean implements Serializable {

    public List<String> rewardTracking;

    public List<String> rewardSuccess;

    public int rewardGap ;

    public int rewardN ;
    public int openStaySecond ;

    public int rewardReportType ;

    /**
     * OPEN remains only when the object is null; a parsed object with no reward_trigger key gets
     * code 1, which fromValue maps to DOWNLOAD.
     */
    public RewardTrigger rewardTrigger = RewardTrigger.OPEN;
    public int popupTriggerTime = 5;
    public int rewardTriggerSecond;
    public int maxPopupCount = 3;
    public String randomPopupTime = "1-3";
    public boolean showCloseButton = true;

    public RewardBean(JSONObject object) {
        if(object != null){
            rewardTracking = toStringList(object.optJSONArray("reward_tracking"));
            rewardSuccess = toStringList(object.optJSONArray("reward_success"));
            // With a null object these ints stay 0 rather than taking the fallbacks used here,
            // such as 3 for reward_gap and 10 for reward_n.
            rewardGap = object.optInt("reward_gap",3);
            rewardN = object.optInt("reward_n",10);
            openStaySecond = object.optInt("open_stay_second",0);
            rewardReportType = object.optInt("reward_report_type",1);
            rewardTrigger = RewardTrigger.fromValue(object.optInt("reward_trigger", 1));
            popupTriggerTime = object.optInt("popup_trigger_time", 5);
            maxPopupCount = object.optInt("max_popup_count", 3);
            // Kept as raw text; nothing here checks its format.
            randomPopupTime = object.optString("random_popup_time", "1-3");
            showCloseButton = object.optBoolean("show_close_button", true);
        }
    }
    /**
     * Never returns null; a null or empty array gives an empty list.
     */
    public static ArrayList toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if(array != null && array.length() > 0) {
            for(int i = 0; i < array.length(); ++i) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
    @Override
    public final String toString() {
        return "{" +
                "\"rewardTracking\":" + rewardTracking +
                ", \"rewardSuccess\":" + rewardSuccess +
                ", \"rewardGap\":" + rewardGap +
                ", \"rewardN\":" + rewardN +
                ", \"rewardReportType\":" + rewardReportType +
                ", \"showCloseButton\":" + showCloseButton +
                '}';
    }
}
