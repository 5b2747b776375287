/*
 * Stand-in for com.amap.api.location.AMapLocationClientOption of the AMap location SDK: holds the
 * requested location mode. The stand-in client reads the device's location whatever the mode.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    private AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }
}
