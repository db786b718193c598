/*
 * Gathers a reward ad's material, such as title, description, video, images, icon, price and app
 * details, into one serializable object built through the nested Builder. Callers set the fields
 * they need on a Builder and pass it to the constructor, which copies every builder field across.
 * Fields that are never set stay null, zero or false, except imageUrls, which starts as an empty
 * list.
 */
package com.velmera.adx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RewardMaterialInfo implements Serializable {

    private String requestId;
    private String adTitle;
    private String adDesc;
    private String advertiserName;
    private boolean isDownloadAd;

    private String appName;
    private String appVersion;
    private String developer;
    private long price;
    private String appMsgUrl;
    private String authorityUrl;
    private String privacyPolicyUrl;

    private String packageName;
    private int videoDuration;
    private String videoUrl;
    private String iconUrl;
    private List<String> imageUrls;
    private String videoCoverUrl;
    private String customId;

    /**
     * Copies references, so imageUrls is the same list object the builder holds, and later changes
     * to that list also show up in this instance.
     */
    public RewardMaterialInfo(Builder builder) {
        this.requestId = builder.requestId;
        this.adTitle = builder.adTitle;
        this.adDesc = builder.adDesc;
        this.advertiserName = builder.advertiserName;
        this.videoUrl = builder.videoUrl;
        this.videoCoverUrl = builder.videoCoverUrl;
        this.videoDuration = builder.videoDuration;
        this.imageUrls = builder.imageUrls;
        this.appName = builder.appName;
        this.packageName = builder.packageName;
        this.price = builder.price;
        this.isDownloadAd = builder.isDownloadAd;
        this.customId = builder.customId;
        this.iconUrl = builder.iconUrl;
        this.appVersion = builder.appVersion;
        this.developer = builder.developer;
        this.privacyPolicyUrl = builder.privacyPolicyUrl;
        this.appMsgUrl = builder.appMsgUrl;
        this.authorityUrl = builder.authorityUrl;
    }

    /**
     * Every field is optional; no setter checks its input, and nothing is validated when the
     * constructor reads the builder.
     */
    public static final class Builder {
        private String requestId;
        private String adTitle;
        private String adDesc;
        private String advertiserName;
        private String videoUrl;
        private String videoCoverUrl;
        private int videoDuration;
        /**
         * Starts as an empty list, so a builder with no images still hands over a non-null list
         * unless setImageUrls is given null.
         */
        private List<String> imageUrls = new ArrayList<>();
        private String appName;
        private String packageName;
        private long price;
        private boolean isDownloadAd;
        private String customId;
        private String iconUrl;
        private String appVersion;
        private String developer;
        private String privacyPolicyUrl;
        private String appMsgUrl;
        private String authorityUrl;

        public Builder() {
        }

        /**
         * Setters that return this can be chained. setVideoDuration, setImageUrls, setCustomId and
         * setAuthorityUrl return nothing and must be called as separate statements.
         */
        public final Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public final Builder setAdTitle(String adTitle) {
            this.adTitle = adTitle;
            return this;
        }

        public final Builder setAdDesc(String adDesc) {
            this.adDesc = adDesc;
            return this;
        }

        public final Builder setAdvertiserName(String advertiserName) {
            this.advertiserName = advertiserName;
            return this;
        }

        public final Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public final Builder setVideoCoverUrl(String videoCoverUrl) {
            this.videoCoverUrl = videoCoverUrl;
            return this;
        }

        /**
         * The duration is stored as given; no unit or range is enforced.
         */
        public final void setVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
        }

        /**
         * Takes a raw List and keeps the caller's list object itself, not a copy.
         */
        public final void setImageUrls(List imageUrls) {
            this.imageUrls = imageUrls;
        }

        public final Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public final Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public final Builder setPrice(long price) {
            this.price = price;
            return this;
        }

        /**
         * Only records the flag; the app fields are stored whether it is true or false.
         */
        public final Builder setDownloadAd(boolean isDownloadAd) {
            this.isDownloadAd = isDownloadAd;
            return this;
        }

        public final void setCustomId(String customId) {
            this.customId = customId;
        }

        public final Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public final Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public final Builder setDeveloper(String developer) {
            this.developer = developer;
            return this;
        }

        public final Builder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public final Builder setAppMsgUrl(String appMsgUrl) {
            this.appMsgUrl = appMsgUrl;
            return this;
        }

        public final void setAuthorityUrl(String authorityUrl) {
            this.authorityUrl = authorityUrl;
        }
    }
}
