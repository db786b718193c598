/*
 * Holds the host app's init settings: app id, channel, name, debug flag, adapter names, location
 * hints, user id, https flag, local extra maps and a device-data controller. Instances are usually
 * made with the nested Builder, whose build copies every builder field onto a new config. The
 * fields are public, so code can also change them directly. getCommonCustomController supplies
 * DefaultCustomController when no controller was set, and clear empties the adapter list and drops
 * it.
 */
package com.velmera.adx.sdk;

import com.velmera.common.device.CommonCustomController;

import java.util.List;
import java.util.Map;

/**
 * SDK 初始化需要的必要信息
 * */
public class AxInitConfig {
    /**
     * 聚合服务端申请的APPID
     */
    public String appId = "";
    /**
     * 渠道
     * */
    public String appChannel = "";
    /**
     * 应用名字
     * */
    public String appName = "";
    /**
     * SDK调试模式
     * */
    public boolean debug;
    /**
     * 区域
     */
    public final String region = "";

    /**
     * Null unless set; after clear it is null again.
     */
    public List<String> adapterNameList;

    /**
     * 附加信息
     */
    public String optionInfo = "";

    /**
     * 省份
     */
    public String province = "";
    public String city = "";
    public String customGAID = "";

    public String userId = "";

    // 是否使用 https
    public boolean useHttps = false;

    /**
     * 本地附加信息
     */
    public Map<String, Map<String, Object>> localExtraMap;

    /**
     * Null until the Builder or getCommonCustomController sets it.
     */
    public CommonCustomController commonCustomController;
    public CommonCustomController getCommonCustomController() {
        // Creates the default at most once and stores it, so the getter never returns null and
        // repeated calls share one instance.
        if(commonCustomController == null){
            commonCustomController = new DefaultCustomController();
        }
        return commonCustomController;
    }
    public String getCustomGAID() {
        return customGAID;
    }
    public String getCustomOAID() {
        return null;
    }
    public String getUserId(){
        return userId;
    }
    public boolean isPersonalRecommend() {
        return personalRecommend;
    }

    public void setPersonalRecommend(boolean personalRecommend) {
        this.personalRecommend = personalRecommend;
    }

    /**
     * The Builder has no field for this, so every built config starts with true until
     * setPersonalRecommend changes it.
     */
    public boolean personalRecommend = true;

    public boolean isUseHttps(){
        return useHttps;
    }
    public String getAppChannel() {
        return appChannel;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getRegion() {
        return region;
    }

    public List<String> getAdapterNameList() {
        return adapterNameList;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getOptionInfo() {
        return optionInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public Map<String, Map<String, Object>> getLocalExtraMap() {
        return localExtraMap;
    }

    public static class Builder{
        /**
         * Builder defaults match the config's own: empty strings, false flags, and a null list,
         * map and controller.
         */
        public String appId = "";
        public String appChannel = "";
        public String appName = "";
        public boolean debug;
        public List<String> adapterNameList;
        public String optionInfo = "";

        public String province = "";
        public String city = "";

        public final String customGAID = "";

        public String userId = "";

        public boolean useHttps = false;

        public Map<String, Map<String, Object>> localExtraMap;

        public CommonCustomController commonCustomController;

        public Builder() {
        }

        public Builder setUserId(String userId){
            this.userId = userId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setRegion(String region) {
            return this;
        }

        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder openDebug(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }

        public Builder setAdapterNameList(List<String> mediationAdapterNameList){
            this.adapterNameList = mediationAdapterNameList;
            return this;
        }

        public Builder setOptionInfoMap(String optionInfo) {
            this.optionInfo = optionInfo;
            return this;
        }

        public Builder setProvince(String province) {
            this.province = province;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }
        public Builder setIsUseHttps(boolean isUseHttps){
            this.useHttps = isUseHttps;
            return this;
        }

        public Builder setLocalExtraMap(Map<String, Map<String, Object>> localExtraMap) {
            this.localExtraMap = localExtraMap;
            return this;
        }
        public Builder setCommonCustomController(CommonCustomController customController){
            this.commonCustomController = customController;
            return this;
        }

        public AxInitConfig build(){
            // Each build returns a new config, but the list, map and controller are shared by
            // reference, not copied. Changing them after build therefore also changes the config,
            // and the config's clear empties the builder's list too.
            final AxInitConfig config = new AxInitConfig();
            config.appId = appId;
            // Goes through the setter, which only assigns the field, so the result is the same as
            // a direct assignment.
            config.setAppChannel(appChannel);
            config.appName = appName;
            config.debug = debug;
            config.adapterNameList = adapterNameList;
            config.optionInfo = optionInfo;

            config.province = province;
            config.city = city;
            config.useHttps = useHttps;

            config.customGAID = customGAID;
            config.userId = userId;
            config.localExtraMap = localExtraMap;
            config.commonCustomController = commonCustomController;
            return  config;
        }

    }

    public void clear(){
        //非空置空即可
        if(adapterNameList != null){
            // The list is emptied in place before the reference is dropped, so any other holder of
            // the same list, such as the Builder that supplied it, sees it empty.
            adapterNameList.clear();
            adapterNameList = null;
        }
    }
}
