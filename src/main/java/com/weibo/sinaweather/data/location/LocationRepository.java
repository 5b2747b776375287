/*
 * Keeps the user's city list and each city's weather in step across the local database, the
 * in-memory WeatherCache and the network. Public methods build RxJava chains that do network and
 * database work on the io scheduler, then switch to the main thread to push settings.getCities()
 * into a LiveData list and to notify an optional callback. Fetched weather goes through
 * cacheWeather, which writes the database and then the cache map under its write lock. City
 * membership changes go through saveCity and unbindCity under the store's wl lock, and either may
 * ask PushService to rebind. The auto-located city sits in the list as the "AUTOLOCATE" marker,
 * with its real code kept in locatedCity.
 */
package com.weibo.sinaweather.data.location;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.data.cache.WeatherCache;
import com.weibo.sinaweather.data.entity.city.CityEntity;
import com.weibo.sinaweather.data.entity.weather.VicinityEntity;
import com.weibo.sinaweather.data.entity.weather.WeatherDataParser;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;
import com.weibo.sinaweather.data.model2.NamedItem;
import com.weibo.sinaweather.prefs.CityPrefs;
import com.weibo.sinaweather.net.api.CaptureApi;
import com.weibo.sinaweather.net.api.CityApi;
import com.weibo.sinaweather.net.api.VicinityApi;
import com.weibo.sinaweather.net.params.CityParams;
import com.weibo.sinaweather.service.city.CityStore;
import com.weibo.sinaweather.service.location.LocationHelper;
import com.weibo.sinaweather.service.location.LocationObservable;
import com.weibo.sinaweather.service.location.LocationResult;
import com.weibo.sinaweather.service.net.ApiServiceFactory;
import com.weibo.sinaweather.service.net.RxStringAdapters;
import com.weibo.sinaweather.service.push.PushService;
import com.weibo.sinaweather.util.RequestUtils;
import com.weibo.sinaweather.util.WeatherUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Uses the database field it inherits for the weather table, alongside the singleton CityStore and
 * WeatherCache fetched once in the constructor.
 */
public class LocationRepository extends DatabaseHolder {

    /**
     * Maps a city code, or the "AUTOLOCATE" marker, to the System.currentTimeMillis() value of its
     * last weather arrival; in this class it is only written from callbacks that run after
     * observeOn(mainThread).
     */
    public HashMap<String, Long> lastRefreshTimes;
    public CityStore settings;

    private CaptureApi weatherApi;
    private CityApi geoApi;
    private VicinityApi vicinityApi;
    private WeatherCache weatherCache;
    /**
     * Created lazily, and every callback recreates it if still null before calling setValue; each
     * of those setValue calls runs on the main thread, as LiveData requires.
     */
    private MutableLiveData<List<String>> cityList;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed repository.
     */
    private static volatile LocationRepository instance;

    private LocationRepository() {
        lastRefreshTimes = new HashMap<>();
        settings = CityStore.getInstance();
        weatherCache = WeatherCache.getInstance();
        // The weather API gets no Gson converter: its replies are turned into strings by
        // RxStringAdapters.bodyAdapter and parsed by WeatherDataParser, while the city and
        // vicinity APIs below use Gson to yield CityEntity and VicinityEntity objects.
        weatherApi = ApiServiceFactory.create("https://api.forecast.example/", null, CaptureApi.class);
        geoApi = ApiServiceFactory.create("https://api.forecast.example/", GsonConverterFactory.create(), CityApi.class);
        vicinityApi = ApiServiceFactory.create("https://api.forecast.example/", GsonConverterFactory.create(), VicinityApi.class);
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building a repository.
     */
    public static LocationRepository getInstance() {
        if (instance == null) {
            synchronized (LocationRepository.class) {
                if (instance == null) {
                    instance = new LocationRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The first call creates the LiveData and starts refreshCities, so observers get no value
     * until the database has been loaded into the cache; later calls return the same object.
     */
    public final LiveData<List<String>> getCityList() {
        if (cityList == null) {
            cityList = new MutableLiveData<>();
            refreshCities();
        }
        return cityList;
    }

    /**
     * Reads only the in-memory cache, which holds whatever reloadCache or cacheWeather last put
     * there; no network or database access happens here.
     */
    public final WeatherEntity getWeather(String cityCode) {
        return weatherCache.getEntity(cityCode);
    }

    public final void refreshCities() {
        // Observable.just(1) is only a trigger: reloadCache runs on io, the emitted value is
        // ignored, and the list is published after completion; an error leaves cityList unchanged.
        Observable.just(1).subscribeOn(Schedulers.io()).map(this::reloadCache)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public final void onSubscribe(Disposable d) {
            }

            @Override
            public final void onNext(Integer ignored) {
            }

            @Override
            public final void onError(Throwable e) {
            }

            @Override
            public final void onComplete() {
                if (cityList == null) {
                    cityList = new MutableLiveData<>();
                }
                // Published only after the cache reload, so a listener that calls getWeather for
                // these cities sees the database contents.
                cityList.setValue(settings.getCities());
            }
        });
    }

    public final void autoLocate(LocationCallback callback) {
        // locateCurrent already subscribes on io, so only the callbacks are moved to the main
        // thread here.
        locateCurrent().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public final void onNext(String ignored) {
            }

            @Override
            public final void onSubscribe(Disposable d) {
            }

            @Override
            public final void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public final void onComplete() {
                // Time is recorded under the marker only once the whole location chain completes,
                // not per emitted item.
                lastRefreshTimes.put("AUTOLOCATE", System.currentTimeMillis());
                if (cityList == null) {
                    cityList = new MutableLiveData<>();
                }
                cityList.setValue(settings.getCities());
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The database insert comes first; the cache lock is then taken once per entity, so readers
     * can run between entries of a multi-entity call.
     */
    private void cacheWeather(WeatherEntity... weatherEntities) {
        database.weatherDao().insert(weatherEntities);
        for (WeatherEntity weatherEntity : weatherEntities) {
            String cityCode = weatherEntity.getCityCode();
            try {
                weatherCache.writeLock.lock();
                weatherCache.entities.put(cityCode, weatherEntity);
            } finally {
                weatherCache.writeLock.unlock();
            }
        }
    }

    /**
     * Runs on io inside addCity; the city is saved into the store before the weather request, so
     * it stays listed even when that request fails.
     */
    private ObservableSource<String> fetchCityWeather(NamedItem namedItem) throws Exception {
        CityEntity cityEntity = new CityEntity();
        cityEntity.setCityCode(namedItem.cityCode);
        cityEntity.setCityName(namedItem.cityName);
        // Only a city with both a non-empty code and a non-empty name is saved and fetched.
        if (!(!TextUtils.isEmpty(cityEntity.getCityCode()) && !TextUtils.isEmpty(cityEntity.getCityName()))) {
            return null;
        }
        saveCity(cityEntity, false);
        return weatherApi.fetchWeather(CityParams.buildCityParams(namedItem.cityCode)).compose(RxStringAdapters.bodyAdapter());
    }

    /**
     * Returns the city code read from the parsed weather, not the requested one; invalid weather
     * is neither cached nor stored.
     */
    private String parseWeather(String weatherJson) throws Exception {
        WeatherEntity weather = WeatherDataParser.json(weatherJson);
        if (!WeatherUtils.isValidWeather(weather)) {
            return null;
        }
        cacheWeather(weather);
        return weather.getCityCode();
    }

    public final void addCity(NamedItem namedItem, CityCallback callback) {
        // A single item passes through fetchCityWeather and then parseWeather; onError reports the
        // requested code even if saveCity has already added the city.
        Observable.just(namedItem)
                .flatMap(this::fetchCityWeather, Integer.MAX_VALUE)
                .map(this::parseWeather)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                    }

                    @Override
                    public final void onNext(String cityCode) {
                        // This code comes from the weather reply, so it is the key later refreshes
                        // and getWeather use.
                        lastRefreshTimes.put(cityCode, System.currentTimeMillis());
                    }

                    @Override
                    public final void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure(namedItem.cityCode);
                        }
                    }

                    @Override
                    public final void onComplete() {
                        if (cityList == null) {
                            cityList = new MutableLiveData<>();
                        }
                        cityList.setValue(settings.getCities());
                        if (callback != null) {
                            callback.onSuccess(namedItem.cityCode);
                        }
                    }
                });
    }

    // Reloads weather for the given items; the auto-located item is resolved through a new location fix.
    public final Disposable refresh(OperationCallback callback, NamedItem... namedItems) {
        ArrayList cityItems = new ArrayList();
        NamedItem autoLocateItem = null;
        for (NamedItem item : namedItems) {
            // The autoLocated item is resolved through a new location fix. If several are
            // autoLocated, only the last is kept and the earlier ones are skipped.
            if (item.autoLocated) {
                autoLocateItem = item;
            } else {
                cityItems.add(item);
            }
        }
        Observable<String> cityWeather = null;
        // Both sources are cold, so building them here starts no location or network work until a
        // subscription below.
        Observable<String> locateCurrent = autoLocateItem != null ? locateCurrent() : null;
        if (cityItems.size() > 0) {
            NamedItem[] otherItems = new NamedItem[cityItems.size()];
            cityItems.toArray(otherItems);
            cityWeather = fetchCities(otherItems);
        }
        // Returned to the caller so the refresh can be disposed; onStart fires on subscription,
        // before any item, and every callback reports namedItems[0] even when several items are
        // refreshed. With no items, neither source exists, nothing is subscribed and no callback
        // fires.
        DisposableObserver<String> observer = new DisposableObserver<String>() {
            @Override
            public final void onNext(String cityCode) {
                // Keys are the codes parsed from each city's weather, or "AUTOLOCATE" for the
                // located slot.
                lastRefreshTimes.put(cityCode, System.currentTimeMillis());
            }

            @Override
            public final void onStart() {
                if (callback != null) {
                    callback.onStart(namedItems[0]);
                }
            }

            @Override
            public final void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(namedItems[0]);
                }
            }

            @Override
            public final void onComplete() {
                if (callback != null) {
                    callback.onComplete(namedItems[0]);
                }
                if (cityList == null) {
                    cityList = new MutableLiveData<>();
                }
                cityList.setValue(settings.getCities());
            }
        };
        // merge runs both sources at once and completes only after both finish, but the first
        // error from either ends the whole refresh, so a failed location fix stops updates still
        // pending from the other cities.
        if (cityWeather != null && locateCurrent != null) {
            Observable.merge(cityWeather, locateCurrent).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else if (cityWeather != null) {
            cityWeather.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else if (locateCurrent != null) {
            locateCurrent.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
        return observer;
    }

    /**
     * Runs on io from delete; the store entry is removed under the store lock, and the cached and
     * stored weather is removed afterwards, outside that lock.
     */
    private NamedItem unbindCity(NamedItem namedItem) throws Exception {
        String cityCode = namedItem.cityCode;
        boolean autoLocated = namedItem.autoLocated;
        String locatedCity = settings.getLocatedCity();
        // Weather is kept only when the located city is listed by its own code and is the one
        // being removed. Example: locatedCity "X", list ["AUTOLOCATE", "X"]; deleting X gives
        // removeWeather false, since the located slot still shows X's weather.
        boolean removeWeather = !settings.getCities().contains(locatedCity) || !cityCode.equals(locatedCity);
        CityStore store = settings;
        try {
            store.wl.lock();
            String notiCityCode = CityStore.getNotiCityCode();
            boolean wasNotiCity;
            // An auto-located notification city is stored as the marker, so the check compares
            // against that rather than the code.
            if (autoLocated) {
                wasNotiCity = notiCityCode.equals("AUTOLOCATE");
            } else {
                wasNotiCity = notiCityCode.equals(cityCode);
            }
            CityStore.removeCity(cityCode, autoLocated);
            if (autoLocated) {
                store.cities.remove("AUTOLOCATE");
                store.locatedCity = "";
            } else {
                store.cities.remove(cityCode);
            }
            // The first remaining entry becomes the notification city; when no cities remain, the
            // notification code is left as it is.
            if (wasNotiCity && store.cities.size() > 0) {
                CityStore.setNotiCityCode(store.cities.get(0));
            }
            // The push service is asked to rebind whenever the notification city moved or the
            // located city was removed.
            if (wasNotiCity || autoLocated) {
                Intent intent = new Intent(SWApp.getAppContext(), PushService.class);
                intent.setAction("intent.sw.action.REBIND_PUSH");
                SWApp.getAppContext().startService(intent);
            }
        } finally {
            store.wl.unlock();
        }
        if (removeWeather) {
            try {
                weatherCache.writeLock.lock();
                weatherCache.entities.remove(cityCode);
            } finally {
                weatherCache.writeLock.unlock();
            }
            database.weatherDao().deleteByCityCode(cityCode);
        }
        return namedItem;
    }

    /**
     * A null item is ignored. observeOn(io) moves unbindCity onto io, and both onError and
     * onComplete republish the list so the UI matches whatever the store now holds.
     */
    public final void delete(NamedItem namedItem) {
        if (namedItem == null) {
            return;
        }
        Observable.just(namedItem).observeOn(Schedulers.io()).map(this::unbindCity)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NamedItem>() {
            @Override
            public final void onSubscribe(Disposable d) {
            }

            @Override
            public final void onNext(NamedItem ignored) {
            }

            @Override
            public final void onError(Throwable e) {
                if (cityList == null) {
                    cityList = new MutableLiveData<>();
                }
                cityList.setValue(settings.getCities());
            }

            @Override
            public final void onComplete() {
                if (cityList == null) {
                    cityList = new MutableLiveData<>();
                }
                cityList.setValue(settings.getCities());
            }
        });
    }

    /**
     * The list is saved exactly in the order given; afterwards the published city list reflects
     * that order.
     */
    public final void saveOrder(List<? extends NamedItem> list) {
        Observable.just(list)
                .map(this::saveCityOrder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public final void onSubscribe(Disposable d) {
                    }

                    @Override
                    public final void onNext(Boolean bool) {
                    }

                    @Override
                    public final void onError(Throwable e) {
                    }

                    @Override
                    public final void onComplete() {
                        if (cityList == null) {
                            cityList = new MutableLiveData<>();
                        }
                        cityList.setValue(settings.getCities());
                    }
                });
    }

    private ObservableSource<String> fetchWeather(NamedItem namedItem) throws Exception {
        return weatherApi.fetchWeather(CityParams.buildCityParams(namedItem.cityCode)).compose(RxStringAdapters.bodyAdapter());
    }

    /**
     * Example: items [auto-located, "B", "C"] are saved as ["AUTOLOCATE", "B", "C"]; Boolean.TRUE
     * only signals completion.
     */
    private Boolean saveCityOrder(List<? extends NamedItem> list) throws Exception {
        List<String> cityCodes = new ArrayList<>(list.size());
        for (NamedItem namedItem : list) {
            // The autoLocated item is saved as the "AUTOLOCATE" marker, and the order of the list
            // becomes the stored order.
            if (namedItem.autoLocated) {
                cityCodes.add("AUTOLOCATE");
            } else {
                cityCodes.add(namedItem.cityCode);
            }
        }
        settings.save(cityCodes);
        return Boolean.TRUE;
    }

    /**
     * Chain: location fix, then nearest city (Pair::new joins the fix with that city so
     * queryVicinity has both), then weather and vicinity together, ending in the "AUTOLOCATE"
     * marker.
     */
    private Observable<String> locateCurrent() {
        return new LocationObservable(LocationHelper.getInstance(SWApp.getAppContext())).observe(TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).flatMap(this::queryNearestCity, Pair::new).flatMap(this::queryVicinity, Integer.MAX_VALUE);
    }

    private ObservableSource<CityEntity> queryNearestCity(LocationResult result) throws Exception {
        // Remember the last known coordinates
        SharedPreferences sharedPreferences = SWApp.getAppContext().getSharedPreferences("com.weibo.sinaweather.city", Context.MODE_PRIVATE);
        // Coordinates are stored as floats, so they keep less precision than the doubles in the
        // result.
        new CityPrefs.CityPrefsEditor(sharedPreferences.edit()).putFloat("last_location_lat", (float) result.latitude)
                .putFloat("last_location_lon", (float) result.longitude).editor.apply();
        HashMap<String, String> map = new HashMap<>();
        map.put("gd_code", result.adCode);
        map.put("lat", String.valueOf(result.latitude));
        map.put("lon", String.valueOf(result.longitude));
        map.put("method", "GeoApi.nearestCity");
        RequestUtils.addCommonParams(map, 3);
        // The nearest-city request is put on io so it does not run on the thread that delivered
        // the location fix.
        return geoApi.fetchNearestCity(map).subscribeOn(Schedulers.io());
    }

    private ObservableSource<String> queryVicinity(Pair<LocationResult, CityEntity> pair) throws Exception {
        CityEntity cityEntity = pair.second;
        LocationResult locationResult = pair.first;
        // Picks the first non-empty of POI name, street and address, else "". Example: empty POI
        // name and street "Main St" give "Main St".
        String locationDesc = !TextUtils.isEmpty(locationResult.poiName) ? locationResult.poiName : !TextUtils.isEmpty(locationResult.street) ? locationResult.street : !TextUtils.isEmpty(locationResult.address) ? locationResult.address : "";
        Observable<String> weatherObservable = weatherApi.fetchWeather(CityParams.buildCityParams(cityEntity.getCityCode())).compose(RxStringAdapters.bodyAdapter());
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "VicinityApi");
        // Coordinates are joined as latitude_longitude, for example "39.9_116.4".
        map.put("coord", locationResult.latitude + "_" + locationResult.longitude);
        map.put("city_code", cityEntity.getCityCode());
        map.put("addr", locationDesc);
        RequestUtils.addCommonParams(map, 3);
        // zip waits for both the weather and vicinity replies and fails if either fails; the
        // vicinity is attached before validation, but the city is saved as located and the weather
        // cached only when the weather is valid.
        return Observable.zip(weatherObservable, vicinityApi.fetchVicinity(map), (String weatherJson, VicinityEntity vicinityEntity) -> {
            WeatherEntity weather = WeatherDataParser.json(weatherJson);
            weather.setVicinity(vicinityEntity);
            if (!WeatherUtils.isValidWeather(weather)) {
                return null;
            }
            weather.setLocationDesc(locationDesc);
            // Saved before caching so the store already lists the located city when its weather
            // appears; the marker is returned so refresh times track the located slot rather than
            // its current code.
            saveCity(cityEntity, true);
            cacheWeather(weather);
            return "AUTOLOCATE";
        });
    }

    /**
     * All requests run at once, so codes are emitted in arrival order, not input order, one per
     * valid reply.
     */
    private Observable<String> fetchCities(NamedItem... namedItems) {
        return Observable.fromIterable(Arrays.asList(namedItems))
                .subscribeOn(Schedulers.io())
                // Each city's answer is checked on its own, and an error is held back until the
                // other cities are done, so one failing city does not drop the others' weather.
                .flatMap(item -> Observable.wrap(fetchWeather(item))
                        .map(this::parseCityCode), true, Integer.MAX_VALUE);
    }

    /**
     * Like parseWeather but used on the refresh path, where cities are already listed and are not
     * saved again.
     */
    private String parseCityCode(String weatherJson) throws Exception {
        WeatherEntity weather = WeatherDataParser.json(weatherJson);
        if (!WeatherUtils.isValidWeather(weather)) {
            return null;
        }
        cacheWeather(weather);
        return weather.getCityCode();
    }

    /**
     * The old located city and notification code are read under the lock before addCity, so the
     * change checks below compare against the previous values.
     */
    private void saveCity(CityEntity cityEntity, boolean located) {
        CityStore store = settings;
        String cityCode = cityEntity.getCityCode();
        try {
            store.wl.lock();
            String locatedCity = store.locatedCity;
            String notiCityCode = CityStore.getNotiCityCode();
            CityStore.addCity(cityCode, located);
            boolean locatedChanged;
            // A located city puts the marker at the head of the list once and updates the located
            // code; any other city is appended only if absent, so adding it twice keeps one entry.
            if (located) {
                locatedChanged = !cityCode.equals(locatedCity);
                if (!store.cities.contains("AUTOLOCATE")) {
                    store.cities.add(0, "AUTOLOCATE");
                }
                CityStore.setLocatedCityCode(cityCode);
                store.locatedCity = cityCode;
            } else {
                if (!store.cities.contains(cityCode)) {
                    store.cities.add(cityCode);
                }
                locatedChanged = false;
            }
            boolean notiCityEmpty = TextUtils.isEmpty(notiCityCode);
            // The first city added while no notification city is set becomes it. Example: with an
            // empty notification code, adding "A" sets it to "A" and triggers a push rebind.
            if (notiCityEmpty) {
                CityStore.setNotiCityCode(located ? "AUTOLOCATE" : cityCode);
            }
            if (locatedChanged || notiCityEmpty) {
                Intent intent = new Intent(SWApp.getAppContext(), PushService.class);
                intent.setAction("intent.sw.action.REBIND_PUSH");
                SWApp.getAppContext().startService(intent);
            }
        } catch (Exception unused) {
        } finally {
            store.wl.unlock();
        }
    }

    /**
     * The new map is built outside the lock and then swapped in, so readers see either the old map
     * or the complete new one; if two rows share a city code, the later row wins.
     */
    private Integer reloadCache(Integer num) throws Exception {
        List<WeatherEntity> entities = database.weatherDao().getAll();
        Map<String, WeatherEntity> byCityCode = new HashMap<>();
        for (WeatherEntity weatherEntity : entities) {
            byCityCode.put(weatherEntity.getCityCode(), weatherEntity);
        }
        try {
            weatherCache.writeLock.lock();
            weatherCache.entities = byCityCode;
        } finally {
            weatherCache.writeLock.unlock();
        }
        return num;
    }

    /**
     * Both methods receive the code the caller asked for, not the code from the weather reply.
     */
    public interface CityCallback {
        void onSuccess(String cityCode);

        void onFailure(String cityCode);
    }

    /**
     * Called on the main thread once autoLocate's whole chain ends, with success only after the
     * list is republished.
     */
    public interface LocationCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Each method receives the first item passed to refresh, whichever item actually triggered the
     * event.
     */
    public interface OperationCallback {
        void onStart(NamedItem namedItem);

        void onComplete(NamedItem namedItem);

        void onError(NamedItem namedItem);
    }
}
