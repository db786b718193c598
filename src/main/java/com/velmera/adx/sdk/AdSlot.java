/*
 * Carries the data for one ad request: slot id, session request id, size, mute preference,
 * countdown count, caller pass-through data and request URL, as a serializable bean with a getter
 * and setter for each field.
 */
package com.velmera.adx.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * 广告加载请求类， 用于广告请求时传递广告位信息和业务信息
 */
public class AdSlot implements Serializable {
    /**
     * Has no default and is not checked here, so it stays null until setToken is called.
     */
    private String token;
    private String adId; //广告位的唯一标识id
    private String velmeRaRequestId; //广告会话请求id
    private int height;
    private int widget;
    /**
     * Boxed so it can stay null, which lets readers tell an unset mute preference apart from an
     * explicit false.
     */
    private Boolean isMute = null;
    /**
     * Starts at 5 unless setTimingNum replaces it.
     */
    private int timingNum = 5; //倒计时

    /**
     * Serializing an AdSlot works only if this map instance and every value put into it are
     * themselves serializable.
     */
    private Map<String, Object> localExtraInfo;//调用侧传递的透传数据

    private String  requestUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getVelmeRaRequestId() {
        return velmeRaRequestId;
    }

    public void setVelmeRaRequestId(String velmeRaRequestId) {
        this.velmeRaRequestId = velmeRaRequestId;
    }

    public int getWidget() {
        return widget;
    }

    public void setWidget(int widget) {
        this.widget = widget;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Boolean isMute() {
        return isMute;
    }

    public void setMute(Boolean mute) {
        isMute = mute;
    }

    public int getTimingNum() {
        return timingNum;
    }

    public void setTimingNum(int timingNum) {
        this.timingNum = timingNum;
    }

    public Map<String, Object> getLocalExtraInfo() {
        return localExtraInfo;
    }

    public void setLocalExtraInfo(Map<String, Object> localExtraInfo) {
        this.localExtraInfo = localExtraInfo;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
