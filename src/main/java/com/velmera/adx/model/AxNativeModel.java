/*
 * Holds one parsed native ad, filled from a JSON object by parseJson. The four-argument
 * constructor stores the request id, ad format and ad unit id, then parses. The no-argument
 * constructor leaves every field at its initializer for a later parseJson call. Parsing reads
 * scalar settings with defaults, a click box, an interaction priority array and tracking URL
 * lists. It hands nested objects to DeepBean, ImgBean, VideoBean, DownloadBean and RewardBean,
 * then merges download_reward into the reward bean.
 */
package com.velmera.adx.model;

import com.velmera.adx.enums.AdFormatEnum;
import com.velmera.adx.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生广告数据模型类。
 * <p>
 * 用于封装解析后的原生广告数据，包括广告基本信息、交互配置、素材信息等。
 * </p>
 */
public class AxNativeModel implements Serializable {

    public String adType;
    public String adTitle;
    public String adDesc;
    public String template_id;
    public String backgroundColor;
    public int interaction_type;
    public int[] interactionPriority;
    public int clickIgnore;
    public int cacheSize;
    public long cacheId;
    public long cacheTime;
    public long price;
    public String advertiser_name;
    public DeepBean deepInfo;
    public String landingPageUrl;
    public float top;
    public float left;
    public float bottom;
    public float right;
    public double shakeAngle;
    public double shakeThreshold;
    public double twistThreshold;
    public int shakeMode;
    public int shakeAxis;
    public long shakeDuration;
    public int shakeWaitTime;
    /**
     * These initial values equal the defaults parseJson passes for missing keys, so a parsed
     * object and a fresh one agree when the JSON omits them.
     */
    public long shakeEffectiveDelay = 1000L;
    public long shakeClickDebounce = 3000L;
    public int rewardSpeed;
    public int rewardSurpriseTime;
    public String popUpFreeDpTicket;
    public String app_name;
    public String icon;
    public AdFormatEnum adFormatEnum;
    public String adUnitId;
    public String requestId;
    public String button_text;
    public boolean isOutsideForWeb;
    public boolean buttonFocus;
    public boolean systemNotify;
    
    public long lastClickTime;

    // 自动跳转落地页相关
    public int autoJumpMs= 0;
    public int autoJumpShow = 1;
    public int popUpFree = 0;

    /**
     * Transient, so it is dropped on serialization and is null again after deserialization.
     * parseJson never sets it.
     */
    public transient Boolean autoJumpLocalBlocked;

    // 是否允许关闭
    public boolean allowDismiss = true;

    // 曝光链接、点击链接
    public List<String> clickUrls;
    public List<String> impUrls;


    public List<ImgBean> imgInfos;
    public VideoBean videoInfo;
    public DownloadBean downloadInfo;
    public RewardBean rewardInfo;
    public String wechatAppId;
    public String wechatAppPath;

    /**
     * Overwrites fields from adJson and never touches requestId, adUnitId, adFormatEnum or
     * lastClickTime. A null adJson throws NullPointerException on the first optString call.
     */
    public final void parseJson(JSONObject adJson) {

        this.adType = adJson.optString("ad_type", "");
        this.adTitle = adJson.optString("title", "");

        this.adDesc = adJson.optString("desc", "");
        this.price = adJson.optLong("price");
        this.landingPageType = adJson.optInt("target_type");
        this.backgroundColor = adJson.optString("backgroundColor", "");
        this.interaction_type = adJson.optInt("interaction_type");
        // Without an explicit default, org.json's optString returns an empty string for a missing
        // key, as does advertiser_name below.
        this.template_id = adJson.optString("template_id");
        JSONArray fullClickListJa = adJson.optJSONArray("full_click_list");
        // Applied only when the array has exactly four entries, read in the order left, top,
        // right, bottom. For example, [0.1, 0.2, 0.9, 0.8] gives left 0.1, top 0.2, right 0.9,
        // bottom 0.8. Any other length leaves the four floats unchanged, which is 0 on a fresh
        // object, and a non-numeric entry becomes 0.
        if (fullClickListJa != null && fullClickListJa.length() == 4) {
            this.left = (float) fullClickListJa.optDouble(0, 0);
            this.top = (float) fullClickListJa.optDouble(1, 0);
            this.right = (float) fullClickListJa.optDouble(2, 0);
            this.bottom = (float) fullClickListJa.optDouble(3, 0);
        }

        this.cacheSize = adJson.optInt("cache_size");
        this.clickIgnore = adJson.optInt("click_ignore", 0);
        this.popUpFree = adJson.optInt("pop_up_free", 0);
        this.popUpFreeDpTicket = adJson.optString("pop_up_free_dp_ticket", "");
        this.cacheTime = adJson.optLong("cache_time");
        this.advertiser_name = adJson.optString("advertiser_name");
        this.shakeThreshold = adJson.optDouble("shake_threshold", 0);
        this.shakeMode = adJson.optInt("shake_mode", 0);
        this.shakeAngle = adJson.optDouble("shake_angle", 0);
        this.shakeDuration = adJson.optLong("shake_duration", 0);
        this.shakeAxis = adJson.optInt("shake_axis", 0);
        this.shakeEffectiveDelay = adJson.optLong("shake_effective_delay", 1000L); // 默认生效延迟1000毫秒
        this.shakeClickDebounce = adJson.optLong("shake_click_debounce", 3000L); // 默认3000毫秒
        this.twistThreshold = adJson.optDouble("twist_threshold", 0);
        this.rewardSpeed = adJson.optInt("reward_speed");
        this.rewardSurpriseTime = adJson.optInt("reward_surprise_time");

        // 允许关闭和自动跳转
        this.allowDismiss = adJson.optBoolean("allow_dismiss", true);
        // optInt yields 0 when at_j_s is absent, while at_j_show falls back to 1.
        this.autoJumpMs = adJson.optInt("at_j_s");
        this.autoJumpShow = adJson.optInt("at_j_show", 1);
        // 浏览器开关/按钮聚焦/系统通知
        this.isOutsideForWeb = adJson.optBoolean("is_outside_for_web");
        this.buttonFocus = adJson.optBoolean("button_focus");
        this.systemNotify = adJson.optBoolean("system_notify");
        // 解析互动优先级
        JSONArray interactionPriorityArray = adJson.optJSONArray("interaction_priority");
        // Replaced only when the key holds an array, so a missing key keeps the previous array,
        // which is null on a fresh object. Entries that are not numbers become 0.
        if (interactionPriorityArray != null) {
            interactionPriority = new int[interactionPriorityArray.length()];
            for (int i = 0; i < interactionPriorityArray.length(); i++) {
                interactionPriority[i] = interactionPriorityArray.optInt(i);
            }
        }

        this.landingPageUrl = adJson.optString("target_url", "");
        this.icon = adJson.optString("icon", "");
        this.wechatAppId = adJson.optString("wechatapp_id", "");
        this.wechatAppPath = adJson.optString("wechatapp_path", "");

        //监测
        JSONArray clickTrackersJa = adJson.optJSONArray("click_trackers");
        // Each tracking list is always a new list, empty when the key is missing or the array is
        // empty. Entries go through optString, so they are never null.
        List<String> ct = new ArrayList<>();
        if (clickTrackersJa != null && clickTrackersJa.length() > 0) {
            for (int i = 0; i < clickTrackersJa.length(); i++) {
                ct.add(clickTrackersJa.optString(i));
            }
        }
        this.clickUrls = ct;

        JSONArray impTrackersJa = adJson.optJSONArray("imp_trackers");
        List<String> impT = new ArrayList<>();
        if (impTrackersJa != null && impTrackersJa.length() > 0) {
            for (int i = 0; i < impTrackersJa.length(); i++) {
                impT.add(impTrackersJa.optString(i));
            }
        }
        this.impUrls = impT;


        JSONArray imgs = adJson.optJSONArray("imgs");
        //深度适配
        JSONObject deep = adJson.optJSONObject("deep");
        // deepInfo is always a new DeepBean after parsing, built from the nested object or from
        // null when deep is absent. videoInfo, downloadInfo and rewardInfo below follow the same
        // pattern.
        this.deepInfo = new DeepBean(deep);

        this.imgInfos = new ArrayList<>();
        if (imgs != null && imgs.length() > 0) {
            for (int i = 0; i < imgs.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, so ImgBean may
                // receive null. The list then keeps one element per array entry.
                JSONObject jsonObject = imgs.optJSONObject(i);
                ImgBean imgBean = new ImgBean(jsonObject);
                this.imgInfos.add(imgBean);
            }
        }
        JSONObject videoJj = adJson.optJSONObject("video");
        this.videoInfo = new VideoBean(videoJj);

        JSONObject downloadJj = adJson.optJSONObject("download");
        this.downloadInfo = new DownloadBean(downloadJj);

        JSONObject rewardJj = adJson.optJSONObject("reward");
        this.rewardInfo = new RewardBean(rewardJj);
        
        // 解析 download_reward 字段
        // 优先级：reward > download_reward > 默认值
        JSONObject downloadRewardJj = adJson.optJSONObject("download_reward");
        // Each reward field takes its value from download_reward only when it still holds
        // DOWNLOAD, 5, 3 or "1-3". A reward value that explicitly equals one of these is therefore
        // overwritten too. For example, if reward gives max_popup_count 3 and download_reward
        // gives 6, the result is 6, whereas a reward value of 4 stays 4.
        if (downloadRewardJj != null && this.rewardInfo != null) {
            // 不覆盖已从 reward 解析的值，仅填充仍为默认值的字段
            // 填充 rewardTrigger
            if (this.rewardInfo.rewardTrigger == RewardTrigger.DOWNLOAD) {
                this.rewardInfo.rewardTrigger = RewardTrigger.fromValue(
                    downloadRewardJj.optInt("reward_trigger", 1));
            }

            // 填充 popupTriggerTime
            if (this.rewardInfo.popupTriggerTime == 5) {
                this.rewardInfo.popupTriggerTime = downloadRewardJj.optInt("popup_trigger_time",
                    5);
            }

            // 填充 maxPopupCount
            if (this.rewardInfo.maxPopupCount == 3) {
                this.rewardInfo.maxPopupCount = downloadRewardJj.optInt("max_popup_count",
                    3);
            }

            // 填充 randomPopupTime
            if ("1-3".equals(this.rewardInfo.randomPopupTime)) {
                this.rewardInfo.randomPopupTime = downloadRewardJj.optString("random_popup_time",
                    "1-3");
            }

            // 填充 showCloseButton（字段存在时覆盖）
            if (downloadRewardJj.has("show_close_button")) {
                // Unlike the fields above, showCloseButton is replaced whenever the key exists,
                // even when reward already set it.
                this.rewardInfo.showCloseButton = downloadRewardJj.optBoolean("show_close_button",
                    true);
            }
        }
    }


    @Override
    public final String toString() {
        // Prints only a subset of fields, and omits price, the reward, interaction and click-box
        // settings.
        return "ADBean{" +
                "adType='" + adType + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", interactionType=" + interaction_type +
                ", landingPageUrl='" + landingPageUrl + '\'' +
                ", clickUrls=" + clickUrls +
                ", impUrls=" + impUrls +
                ", deepInfo=" + deepInfo +
                ", imgInfos=" + imgInfos +
                ", videoInfo=" + videoInfo +
                ", downloadInfo=" + downloadInfo +
                ", icon='" + icon + '\'' +
                '}';
    }

    public AxNativeModel() {
    }

    /**
     * The identity fields are set before parsing, and parseJson leaves them untouched.
     */
    public AxNativeModel(String requestId, AdFormatEnum adFormat, String adUnitId, JSONObject adJson) {
        this.requestId = requestId;
        this.adFormatEnum = adFormat;
        this.adUnitId = adUnitId;
        this.parseJson(adJson);
    }

    public final boolean isClickAllowed() {
        // Any clickIgnore other than 0, negative values included, blocks clicks.
        return this.clickIgnore == 0;
    }

    public final boolean isMuted() {
        // Counts as muted when there is no video bean. After parseJson, videoInfo is never null,
        // so the result comes from isMute.
        if(videoInfo == null){
            return true;
        }
        return videoInfo.isMute;
    }

    /**
     * 是否有视频
     * 
     * @return true 如果有非空的视频URL
     */
    public final boolean hasVideo() {
        // False both when no video bean exists and when its URL is empty according to
        // StringUtils.isEmpty.
        return this.videoInfo != null && !StringUtils.isEmpty(this.videoInfo.videoUrl);
    }

    /**
     * 落地页类型（target_type）
     */
    public int landingPageType;
}
