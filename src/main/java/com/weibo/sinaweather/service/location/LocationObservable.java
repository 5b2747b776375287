/*
 * Turns AMap's callback-based positioning into an RxJava Observable that emits one LocationResult
 * and completes, or fails. Each subscription wraps its observer in a LocationSubscriber and
 * registers it with the shared LocationHelper. The first subscriber while no request runs sets
 * battery-saving mode and starts the client, and later subscribers wait on the same request. When
 * the fix arrives the helper calls every registered subscriber once and clears the list; each live
 * subscriber emits and then stops the client, resetting isLocating so the next subscription starts
 * anew. Disposal stops the client only when all registered subscribers are disposed.
 */
package com.weibo.sinaweather.service.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

public final class LocationObservable extends Observable<LocationResult> {
    private LocationHelper locationHelper;

    public LocationObservable(LocationHelper helper) {
        this.locationHelper = helper;
    }

    /**
     * One location request that fails with a TimeoutException when no location arrives within 15
     * seconds, counted in the given unit.
     */
    public final Observable<LocationResult> observe(TimeUnit unit) {
        // For example, TimeUnit.MILLISECONDS gives timeout(15000, MILLISECONDS).
        return timeout(unit.convert(15L, TimeUnit.SECONDS), unit);
    }

    /**
     * Registers the observer and starts a single location request if none is running.
     *
     * @param observer the remote Observer, not null
     */
    @Override
    protected final void subscribeActual(Observer<? super LocationResult> observer) {
        LocationSubscriber subscriber = new LocationSubscriber(this.locationHelper, observer);
        // The observer gets its Disposable before registration, so it can dispose before any fix
        // is delivered.
        observer.onSubscribe(subscriber);
        LocationHelper helper = this.locationHelper;
        helper.listeners.add(subscriber);
        // A subscriber arriving while a request is pending only joins the listener list and
        // receives that same fix.
        if(!helper.isLocating) {
            helper.isLocating = true;
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            helper.locationClient.setLocationOption(option);
            helper.locationClient.startLocation();
        }
    }

    /**
     * It implements the raw LocationCallback, so onLocation takes Object and casts it. completed
     * records that a terminal event has been sent.
     */
    public final class LocationSubscriber implements LocationCallback, Disposable {
        private final LocationHelper helper;
        private final Observer<? super LocationResult> observer;
        private volatile boolean disposed;
        boolean completed = false;

        LocationSubscriber(LocationHelper helper, Observer<? super LocationResult> observer) {
            this.helper = helper;
            this.observer = observer;
        }

        @Override
        public final void onLocation(Object obj) {
            AMapLocation aMapLocation = (AMapLocation) obj;
            if(!disposed) {
                try {
                    if(aMapLocation != null) {
                        // An error code of 0 counts as success. With mock enabled, the fix is
                        // still required to succeed, but only the mock coordinates are emitted and
                        // the text fields are empty.
                        if(aMapLocation.getErrorCode() == 0) {
                            if (helper.mockEnabled) {
                                LocationResult result = new LocationResult();
                                result.longitude = helper.mockLongitude;
                                result.latitude = helper.mockLatitude;
                                result.poiName = "";
                                result.street = "";
                                result.adCode = "";
                                result.address = "";
                                observer.onNext(result);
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
                                observer.onNext(result);
                            }
                        } else {
                            // A failed or null fix ends the stream with onError, and the completed
                            // flag then skips onComplete.
                            completed = true;
                            observer.onError(new Exception("定位失败 errorCode:" + aMapLocation.getErrorCode()));
                        }
                    } else {
                        completed = true;
                        observer.onError(new Exception("定位失败,高德返回空数据"));
                    }
                    // completed is set before onError or onComplete so that an exception thrown by
                    // them goes to RxJavaPlugins.onError rather than back to the observer, and an
                    // error is not followed by onComplete.
                    if(!disposed && !completed) {
                        completed = true;
                        observer.onComplete();
                    }
                } catch (Throwable t) {
                    if (completed) {
                        RxJavaPlugins.onError(t);
                    } else if (!disposed) {
                        // The observer is told of the failure once. If it also throws, both
                        // throwables are passed together to RxJavaPlugins.onError.
                        try {
                            observer.onError(t);
                        } catch (Throwable inner) {
                            Exceptions.throwIfFatal(inner);
                            RxJavaPlugins.onError(new CompositeException(t, inner));
                        }
                    }
                } finally {
                    // Runs after every delivery to a live subscriber, even when the observer
                    // threw, so the client stops and isLocating clears.
                    helper.stop();
                }
            }
        }

        /**
         * Disposal stops the shared client and clears isLocating, unless another subscriber still
         * waits for the pending request.
         */
        @Override
        public final void dispose() {
            // The subscriber stays in the list until the next dispatch, where its onLocation
            // returns early. For example, with A and B waiting, disposing A returns because B is
            // still live; disposing B then finds no live subscriber and stops the client.
            this.disposed = true;
            // The loop works over an array snapshot, not the live list, and this subscriber's own
            // entry is already marked disposed.
            for (Object listener : helper.listeners.toArray()) {
                if (listener instanceof LocationSubscriber && !((LocationSubscriber) listener).disposed) {
                    return;
                }
            }
            this.helper.stop();
        }

        @Override
        public final boolean isDisposed() {
            return this.disposed;
        }
    }
}
