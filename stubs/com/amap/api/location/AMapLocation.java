/*
 * Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK: a location fix with an
 * error code (0 on success). The SDK's address fields come from the maker's network service, which
 * no machine here reaches, so they are empty.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;

    /** A successful fix copied from the device's location. */
    public AMapLocation(Location location) {
        super(location);
        this.errorCode = 0;
    }

    /** A failed request with the given non-zero error code. */
    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPoiName() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        return "";
    }
}
