/*
 * Lists five ad formats. Each carries a numeric type, read through getType, and a lowercase name
 * string that no method here returns.
 */
package com.velmera.adx.enums;

/** 广告格式枚举。 */
public enum AdFormatEnum {
    SPLASH(1, "splash"),
    INTER(2, "inter"),
    NATIVE(3, "native"),
    BANNER(4, "banner"),
    REWARD(5, "reward");

    private final int type;
    private final String adForm;

    AdFormatEnum(int type, String adForm) {
        this.type = type;
        this.adForm = adForm;
    }

    public final int getType() {
        return type;
    }
}
