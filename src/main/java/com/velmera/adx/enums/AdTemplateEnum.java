/*
 * Names seven ad templates by string id, read through getTemplateId. Splash ids start with 1,
 * interstitial ids with 2 and reward ids with 3.
 */
package com.velmera.adx.enums;

/** 广告模板枚举。 */
public enum AdTemplateEnum {
    SPLASH_FULL_SCREEN_IMAGE("1020"),
    SPLASH_FULL_SCREEN_HALF("1021"),
    INTER_FULL_SCREEN("2020"),
    INTER_HALF_SCREEN("2021"),
    REWARD_COMMON("3020"),
    REWARD_ACTIVATE("3022"),
    REWARD_DOWNLOAD("3023");

    private final String templateId;

    AdTemplateEnum(String templateId) {
        this.templateId = templateId;
    }

    public final String getTemplateId() {
        return templateId;
    }
}
