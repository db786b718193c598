/* Stand-in for the maker's common device library (not served by any registry): only what the SDK calls. */
package com.velmera.common.device;

public class CommonLocation {
    private final double latitude;
    private final double longitude;

    public CommonLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
