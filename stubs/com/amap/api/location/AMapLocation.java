/** Stand-in for AMap location (com.amap.api.location): one reported place. */
package com.amap.api.location;

/**
 * Holds only the latitude and longitude, unlike AMap's class, which extends
 * android.location.Location.
 */
public class AMapLocation {
    private final double latitude;
    private final double longitude;

    public AMapLocation(double latitude, double longitude) {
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
