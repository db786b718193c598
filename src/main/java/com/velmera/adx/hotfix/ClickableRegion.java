/*
 * Holds four float edges, named as percents, in public mutable fields. toString prints them in
 * left, top, right, bottom order.
 */
package com.velmera.adx.hotfix;

public final class ClickableRegion {
    public float leftPercent;
    public float topPercent;
    public float rightPercent;
    public float bottomPercent;

    /**
     * Arguments follow left, top, right, bottom order; no ordering between edges is checked.
     */
    public ClickableRegion(float leftPercent, float topPercent, float rightPercent, float bottomPercent) {
        this.leftPercent = leftPercent;
        this.topPercent = topPercent;
        this.rightPercent = rightPercent;
        this.bottomPercent = bottomPercent;
    }

    @Override
    public final String toString() {
        return "ClickableRegion{" +
                "left=" + leftPercent +
                ", top=" + topPercent +
                ", right=" + rightPercent +
                ", bottom=" + bottomPercent +
                '}';
    }
}
