/*
 * Lists four user interactions with ids 21 to 24, read through getInteractionId.
 */
package com.velmera.adx.enums;

/** 广告交互枚举。 */
public enum AdInteractionEnum {
    SHAKE(21),
    TWIST(22),
    SLIDE(23),
    BUTTON_CLICK(24);

    private final int interactionId;

    AdInteractionEnum(int interactionId) {
        this.interactionId = interactionId;
    }

    public final int getInteractionId() {
        return interactionId;
    }
}
