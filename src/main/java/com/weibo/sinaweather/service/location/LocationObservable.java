package com.weibo.sinaweather.service.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;

import io.a.f_2;
import io.a.k;

/**
 * Each subscription gets one result or one error, after which the shared client is stopped.
 */
public final class LocationObservable extends f_2<LocationResult> {
    private LocationHelper locationHelper;

    public LocationObservable(LocationHelper helper) {
        this.locationHelper = helper;
    }

    /**
     * Registers the observer and starts a single location request if none is running.
     *
     * @param observer the remote Observer, not null
     */
    @Override
    public final void a(k<? super LocationResult> observer) {
        LocationSubscriber subscriber = new LocationSubscriber(this.locationHelper, observer);
        // The observer receives the disposable before the request starts, so it can dispose before
        // any location arrives.
        observer.a(subscriber);
        LocationHelper helper = this.locationHelper;
        helper.listeners.add(subscriber);
        // isLocating is shared. Later subscribers join the pending request instead of restarting
        // the client, and all of them receive the same location.
        if(!helper.isLocating) {
            helper.isLocating = true;
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            helper.locationClient.setLocationOption(option);
            helper.locationClient.startLocation();
        }
    }

    /**
     * A one-shot bridge from an AMap callback to one observer.
     */
    public final class LocationSubscriber implements LocationCallback, io.a.b.b_2 {
        private final LocationHelper helper;
        private final k<? super LocationResult> observer;
        private volatile boolean disposed;
        boolean completed = false;

        LocationSubscriber(LocationHelper helper, k<? super LocationResult> observer) {
            this.helper = helper;
            this.observer = observer;
        }

        @Override
        public final void onLocation(Object obj) {
            AMapLocation aMapLocation = (AMapLocation) obj;
            // After dispose nothing reaches the observer. Dispose has already stopped the client.
            if(!disposed) {
                try {
                    if(aMapLocation != null) {
                        if(aMapLocation.getErrorCode() == 0) {
                            // Mock coordinates replace the real ones only for a successful
                            // location. The text fields are set to empty strings.
                            if (helper.mockEnabled) {
                                LocationResult result = new LocationResult();
                                result.longitude = helper.mockLongitude;
                                result.latitude = helper.mockLatitude;
                                result.poiName = "";
                                result.street = "";
                                result.adCode = "";
                                result.address = "";
                                observer.a_(result);
                            } else {
                                LocationResult result = new LocationResult();
                                if (aMapLocation != null) {
                                    result.longitude = aMapLocation.getLongitude();
                                    result.latitude = aMapLocation.getLatitude();
                                    result.poiName = aMapLocation.getPoiName();
                                    result.street = aMapLocation.getStreet();
                                    result.adCode = aMapLocation.getAdCode();
                                    result.address = aMapLocation.getAddress();
                                }
                                observer.a_(result);
                            }
                        } else {
                            observer.a(new Exception("定位失败 errorCode:" + aMapLocation.getErrorCode()));
                        }
                    } else {
                        observer.a(new Exception("定位失败,高德返回空数据"));
                    }
                    // completed is set before j_ so that an exception thrown by it goes to
                    // io.a.g.a_2.a rather than back to the observer.
                    if(!disposed) {
                        completed = true;
                        observer.j_();
                    }
                } catch (Throwable t) {
                    if (completed) {
                        io.a.g.a_2.a(t);
                    } else if (!disposed) {
                        // The observer is told of the failure once. If it also throws, both
                        // throwables are passed together to io.a.g.a_2.a.
                        try {
                            observer.a(t);
                        } catch (Throwable inner) {
                            io.a.c.b_2.a(inner);
                            io.a.g.a_2.a(new io.a.c.a_2(t, inner));
                        }
                    }
                } finally {
                    // The client stops after every delivered location, success or failure. This
                    // also resets isLocating, so the next subscribe starts a new request.
                    helper.stop();
                }
            }
        }

        /**
         * Disposal stops the shared client and clears isLocating.
         */
        @Override
        public final void a() {
            this.disposed = true;
            this.helper.stop();
        }

        @Override
        public final boolean b() {
            return this.disposed;
        }
    }
}
