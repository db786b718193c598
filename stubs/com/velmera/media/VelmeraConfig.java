/* Stand-in for the maker's mediation framework (not served by any registry): only what the adapters call. */
package com.velmera.media;

public class VelmeraConfig {
    /** Keys of the custom extras the host passes to each adapter. */
    public static class KEY {
        public static final String IS_MUTED = "is_muted";
        public static final String BIDING_TOKEN = "biding_token";
        public static final String AD_WIDTH = "ad_width";
        public static final String AD_HEIGHT = "ad_height";
    }
}
