/*
 * Reports whether the GPS or network location provider is enabled; either one being on is enough.
 */
package com.weibo.sinaweather.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务可用性检测。
 */
public final class LocationChecker {

    /**
     * 定位服务是否可用(GPS/network任意一个开启)
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean networkProvider = false;
        boolean gpsProvider = false;
        try {
            // If the network check throws a SecurityException, a GPS result that was already read
            // still counts; if the GPS check throws, both flags stay false.
            gpsProvider = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            // 检测网络定位是否开启
            networkProvider = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ignored) {
        }

        return gpsProvider || networkProvider;
    }
}
