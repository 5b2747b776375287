/*
 * Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK. The SDK's fixes
 * come from the maker's network service, which no machine here reaches; this client answers each
 * startLocation() once, on the main thread, with the device's newest last known location from
 * Android's LocationManager, or with a non-zero error code when there is none or the location
 * permission is missing.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final int ERROR_CODE_NO_PERMISSION = 12;
    private static final int ERROR_CODE_NO_LOCATION = 13;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private Runnable pending;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public synchronized void startLocation() {
        stopLocation();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (AMapLocationClient.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                AMapLocation location = locate();
                AMapLocationListener current = listener;
                if (current != null) {
                    current.onLocationChanged(location);
                }
            }
        };
        handler.post(pending);
    }

    public synchronized void stopLocation() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation("lbs", ERROR_CODE_NO_LOCATION);
        }
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation("lbs", ERROR_CODE_NO_PERMISSION);
        }
        if (newest == null) {
            return new AMapLocation("lbs", ERROR_CODE_NO_LOCATION);
        }
        return new AMapLocation(newest);
    }
}
