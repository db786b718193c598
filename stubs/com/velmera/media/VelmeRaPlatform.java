/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

public enum VelmeRaPlatform {
    LIMO("Limo");

    private final String label;

    VelmeRaPlatform(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
