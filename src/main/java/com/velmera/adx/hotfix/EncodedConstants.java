package com.velmera.adx.hotfix;

public final class EncodedConstants {

    /** The landing page opened when an ad has no target URL: a page of the ad server. */
    public static final String encodedLandingPageUrl = AdConstants.encode(AdConstants.SERVER_BASE_URL + "landing.html");

    private EncodedConstants() {
    }
}
