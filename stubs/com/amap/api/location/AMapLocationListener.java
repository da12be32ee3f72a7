/** Stand-in for AMap location (com.amap.api.location): receives the place the client reports. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
