/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

public enum VelmeraAdFormat {
    APPOPEN("appopen"), INTERSTITIAL("interstitial"), NATIVE("native"), BANNER("banner"), REWARDED("rewarded");

    private final String label;

    VelmeraAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
