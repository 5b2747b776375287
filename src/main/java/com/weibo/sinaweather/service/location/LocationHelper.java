/*
 * Process-wide singleton around one AMapLocationClient. It passes each fix to every waiting
 * LocationCallback and then drops them all, so each registration receives one result.
 * LocationObservable adds listeners and starts the client directly through the package-visible
 * fields, checking isLocating so it does not start a second request; stop() clears that flag. The
 * helper also holds the mock-location switch and coordinates read from ConfigPrefs, which
 * subscribers emit in place of real fixes.
 */
package com.weibo.sinaweather.service.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.prefs.ConfigPrefs;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationHelper {
    AMapLocationClient locationClient;
    ArrayList<LocationCallback<AMapLocation>> listeners;
    /**
     * Shared with LocationObservable: it is set when a request starts and cleared by stop().
     */
    volatile boolean isLocating = false;
    private static volatile LocationHelper instance;

    // mock location settings
    boolean mockOverridden = false;
    public boolean mockEnabled = false;
    public double  mockLatitude;
    public double  mockLongitude;

    private LocationHelper(Context context) {
        try {
            this.locationClient = new AMapLocationClient(context);
            // Every fix from the client goes through dispatchLocation.
            this.locationClient.setLocationListener(aMapLocation -> {
                this.dispatchLocation(aMapLocation);
            });
            this.listeners = new ArrayList();

            mockEnabled = ConfigPrefs.getBoolean(SWApp.getAppContext(),"enable_mock_location",false);
            String mockLatitudeTmp=ConfigPrefs.getString(SWApp.getAppContext(),"mock_lat", "");
            try {
                this.mockLatitude = Double.valueOf(mockLatitudeTmp).doubleValue();
            }catch (NumberFormatException e) {
                // 91 and 181 lie just outside the valid latitude (±90) and longitude (±180) ranges
                // and are used when the stored text doesn't parse.
                this.mockLatitude = 91d;
            }
            String mockLongitudeTmp=ConfigPrefs.getString(SWApp.getAppContext(),"mock_lon", "");
            try {
                this.mockLongitude = Double.valueOf(mockLongitudeTmp).doubleValue();
            }catch (NumberFormatException e) {
                this.mockLongitude = 181d;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on a volatile field builds one instance. The application context is
     * kept so no Activity is retained.
     */
    public static LocationHelper getInstance(Context context) {
        if(instance == null) {
            synchronized(LocationHelper.class) {
                if(instance == null) {
                    instance = new LocationHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private void dispatchLocation(AMapLocation aMapLocation) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            LocationCallback listener = (LocationCallback)iterator.next();
            listener.onLocation(aMapLocation);
        }

        // Clearing after delivery makes every registration one-shot; a later fix reaches only
        // subscribers that registered again.
        this.listeners.clear();
    }

    /**
     * Clearing isLocating lets the next subscription start a fresh request.
     */
    public final void stop() {
        this.locationClient.stopLocation();
        this.isLocating = false;
    }

    public final void setMockEnabled(boolean enabled) {
        mockOverridden = true;
        this.mockEnabled = enabled;
        // Persisting the switch makes the next process start read the same setting in the
        // constructor.
        ConfigPrefs.putBoolean(SWApp.getAppContext(),"enable_mock_location", enabled);
    }

}
