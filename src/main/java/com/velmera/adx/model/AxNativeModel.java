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
     * These initialisers match the parseJson defaults, so objects built with the no-arg
     * constructor behave the same as when the keys are missing.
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
    
    /**
     * parseJson does not set this. It keeps its default of 0 until something else writes it.
     */
    public long lastClickTime;

    // 自动跳转落地页相关
    public int autoJumpMs= 0;
    public int autoJumpShow = 1;
    public int popUpFree = 0;

    /**
     * This field is transient and so is dropped on serialization. After deserialising it is null,
     * meaning undecided.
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
     * Missing keys fall back to the listed defaults. Strings fall back to "", or to org.json's
     * empty default. The deep, video, download and reward beans are always created, even from a
     * null object.
     */
    public final void parseJson(JSONObject dataInfoDataJj) {

        this.adType = dataInfoDataJj.optString("ad_type", "");
        this.adTitle = dataInfoDataJj.optString("title", "");

        this.adDesc = dataInfoDataJj.optString("desc", "");
        this.price = dataInfoDataJj.optLong("price");
        this.landingPageType = dataInfoDataJj.optInt("target_type");
        this.backgroundColor = dataInfoDataJj.optString("backgroundColor", "");
        this.interaction_type = dataInfoDataJj.optInt("interaction_type");
        this.template_id = dataInfoDataJj.optString("template_id");
        JSONArray fullClickListJa = dataInfoDataJj.optJSONArray("full_click_list");
        // The area is applied only when the list has exactly four entries, in left, top, right,
        // bottom order. Otherwise the previous values stay, and those are 0 on a fresh object.
        if (fullClickListJa != null && fullClickListJa.length() == 4) {
            this.left = (float) fullClickListJa.optDouble(0, 0);
            this.top = (float) fullClickListJa.optDouble(1, 0);
            this.right = (float) fullClickListJa.optDouble(2, 0);
            this.bottom = (float) fullClickListJa.optDouble(3, 0);
        }

        this.cacheSize = dataInfoDataJj.optInt("cache_size");
        this.clickIgnore = dataInfoDataJj.optInt("click_ignore", 0);
        this.popUpFree = dataInfoDataJj.optInt("pop_up_free", 0);
        this.popUpFreeDpTicket = dataInfoDataJj.optString("pop_up_free_dp_ticket", "");
        this.cacheTime = dataInfoDataJj.optLong("cache_time");
        this.advertiser_name = dataInfoDataJj.optString("advertiser_name");
        this.shakeThreshold = dataInfoDataJj.optDouble("shake_threshold", 0);
        this.shakeMode = dataInfoDataJj.optInt("shake_mode", 0);
        this.shakeAngle = dataInfoDataJj.optDouble("shake_angle", 0);
        this.shakeDuration = dataInfoDataJj.optLong("shake_duration", 0);
        this.shakeAxis = dataInfoDataJj.optInt("shake_axis", 0);
        this.shakeEffectiveDelay = dataInfoDataJj.optLong("shake_effective_delay", 1000L); // 默认生效延迟1000毫秒
        this.shakeClickDebounce = dataInfoDataJj.optLong("shake_click_debounce", 3000L); // 默认3000毫秒
        this.twistThreshold = dataInfoDataJj.optDouble("twist_threshold", 0);
        this.rewardSpeed = dataInfoDataJj.optInt("reward_speed");
        this.rewardSurpriseTime = dataInfoDataJj.optInt("reward_surprise_time");

        // 允许关闭和自动跳转
        this.allowDismiss = dataInfoDataJj.optBoolean("allow_dismiss", true);
        // A missing at_j_s gives 0.
        this.autoJumpMs = dataInfoDataJj.optInt("at_j_s");
        this.autoJumpShow = dataInfoDataJj.optInt("at_j_show", 1);
        // 浏览器开关/按钮聚焦/系统通知
        this.isOutsideForWeb = dataInfoDataJj.optBoolean("is_outside_for_web");
        this.buttonFocus = dataInfoDataJj.optBoolean("button_focus");
        this.systemNotify = dataInfoDataJj.optBoolean("system_notify");
        // 解析互动优先级
        JSONArray interactionPriorityArray = dataInfoDataJj.optJSONArray("interaction_priority");
        if (interactionPriorityArray != null) {
            // If interaction_priority is missing, the array keeps its previous value, which is
            // null on a fresh object.
            interactionPriority = new int[interactionPriorityArray.length()];
            for (int i = 0; i < interactionPriorityArray.length(); i++) {
                interactionPriority[i] = interactionPriorityArray.optInt(i);
            }
        }

        this.landingPageUrl = dataInfoDataJj.optString("target_url", "");
        this.icon = dataInfoDataJj.optString("icon", "");
        this.wechatAppId = dataInfoDataJj.optString("wechatapp_id", "");
        this.wechatAppPath = dataInfoDataJj.optString("wechatapp_path", "");

        //监测
        JSONArray clickTrackersJa = dataInfoDataJj.optJSONArray("click_trackers");
        // Tracker lists are never null. They are empty when the key is missing or the array is
        // empty.
        List<String> ct = new ArrayList<>();
        if (clickTrackersJa != null && clickTrackersJa.length() > 0) {
            for (int i = 0; i < clickTrackersJa.length(); i++) {
                ct.add(clickTrackersJa.optString(i));
            }
        }
        this.clickUrls = ct;

        JSONArray impTrackersTs = dataInfoDataJj.optJSONArray("imp_trackers");
        List<String> impT = new ArrayList<>();
        if (impTrackersTs != null && impTrackersTs.length() > 0) {
            for (int i = 0; i < impTrackersTs.length(); i++) {
                impT.add(impTrackersTs.optString(i));
            }
        }
        this.impUrls = impT;


        JSONArray imgs = dataInfoDataJj.optJSONArray("imgs");
        //深度适配
        JSONObject deep = dataInfoDataJj.optJSONObject("deep");
        this.deepInfo = new DeepBean(deep);

        this.imgInfos = new ArrayList<>();
        if (imgs != null && imgs.length() > 0) {
            for (int i = 0; i < imgs.length(); i++) {
                JSONObject jsonObject = imgs.optJSONObject(i);
                // A non-object array entry reaches ImgBean as null but is still added to the list.
                ImgBean imgBean = new ImgBean(jsonObject);
                this.imgInfos.add(imgBean);
            }
        }
        JSONObject videoJj = dataInfoDataJj.optJSONObject("video");
        this.videoInfo = new VideoBean(videoJj);

        JSONObject downloadJj = dataInfoDataJj.optJSONObject("download");
        this.downloadInfo = new DownloadBean(downloadJj);

        JSONObject rewardJj = dataInfoDataJj.optJSONObject("reward");
        this.rewardInfo = new RewardBean(rewardJj);
        
        // 解析 download_reward 字段
        // 优先级：reward > download_reward > 默认值
        JSONObject downloadRewardJj = dataInfoDataJj.optJSONObject("download_reward");
        // Fields are filled from download_reward only while they still hold the default values
        // DOWNLOAD, 5, 3 and "1-3". A reward value that happens to equal its default cannot be
        // told apart from an unset one.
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
                // This is the only field that does not depend on its current value. Whenever the
                // key exists, it overrides reward.
                this.rewardInfo.showCloseButton = downloadRewardJj.optBoolean("show_close_button",
                    true);
            }
        }
    }


    @Override
    public final String toString() {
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

    public AxNativeModel(String requestId, AdFormatEnum adFormat, String adUnitId, JSONObject dataInfoDataJj) {
        this.requestId = requestId;
        this.adFormatEnum = adFormat;
        this.adUnitId = adUnitId;
        // requestId, adFormatEnum and adUnitId are set before parsing and are not touched by
        // parseJson.
        this.parseJson(dataInfoDataJj);
    }

    /**
     * Any non-zero click_ignore blocks clicks.
     */
    public final boolean isClickAllowed() {
        return this.clickIgnore == 0;
    }

    public final boolean isMuted() {
        // videoInfo is only null when parseJson never ran, and that case is treated as muted.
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
        // A VideoBean always exists after parsing, so the decision rests on the URL.
        return this.videoInfo != null && !StringUtils.isEmpty(this.videoInfo.videoUrl);
    }

    /**
     * 落地页类型（target_type）
     */
    public int landingPageType;
}
