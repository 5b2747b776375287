/*
 * Backs the city management screen. getCities maps the repository's list of city codes into
 * display rows with city name, condition, today's high and low, and a day or night icon.
 * startLocating reports the outcome of auto-location through loadingState. cityChangeListener
 * turns city operation callbacks into Slot events on eventLiveData. The caller must register
 * cityChangeListener with the repository and remove it, since nothing here does either. onCleared
 * drops the listener reference and disposes disposable when something has set it.
 */
package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.data.entity.weather.AstronomyEntity;
import com.weibo.sinaweather.data.entity.weather.DailyEntity;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.data.model.Slot;
import com.weibo.sinaweather.data.model2.ListPosition;
import com.weibo.sinaweather.data.model2.NamedItem;
import com.weibo.sinaweather.util.DateParser;
import com.weibo.sinaweather.util.WeatherUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CityManageViewModel extends ViewModel {


    public Disposable disposable;
    private LiveData<List<ListPosition>> cityWeathers;
    public MutableLiveData<Slot> eventLiveData;
    public MutableLiveData<Boolean> loadingState;
    public LocationRepository repository;


    public CityManageViewModel() {
        // This object is replaced on every getCities call before the field is returned, so
        // observers only ever see the mapped LiveData.
        cityWeathers = new MutableLiveData<>();
        eventLiveData = new MutableLiveData<>();
        loadingState = new MutableLiveData<>();

        repository = LocationRepository.getInstance();
    }

    public final LiveData<List<ListPosition>> getCities() {
        // Each call builds a new mapped LiveData that rebuilds every row whenever the repository
        // list changes, with the mapping run on the main thread.
        cityWeathers = Transformations.map(repository.getCityList(),
                this::buildCityList);

        return cityWeathers;
    }

    /**
     * 自动定位，结果通过loadingState通知
     */
    public final void startLocating() {
        // Both callbacks use setValue, which LiveData allows only on the main thread, so the
        // repository must invoke them there; loadingState holds no value until the first callback.
        repository.autoLocate(new LocationRepository.LocationCallback() {
            @Override
            public void onSuccess() {
                loadingState.setValue(true);
            }

            @Override
            public void onFailure() {
                loadingState.setValue(false);
            }
        });

    }

    /**
     * City列表数据转换，将CityCode列表转成Weather列表
     */
    private List<ListPosition> buildCityList(List<String> cities) {
        List<ListPosition> weathers = new ArrayList<>();

        // A null list yields an empty list, so observers always receive a list.
        if (cities == null) {
            return weathers;
        }
        for (String code : cities) {
            ListPosition weather = new ListPosition();
            // "AUTOLOCATE" is a placeholder. name stores the resolved code, so selected is
            // the only trace of the placeholder.
            if (code.equals("AUTOLOCATE")) {
                weather.autoLocated = true;
                // 标注是定位城市之后，必须再获取真正地址，才能正确获取天气
                code = repository.settings.getLocatedCity();
            } else {
                weather.autoLocated = false;
            }
            weather.cityCode = code;

            // A null result leaves the row with only cityCode and autoLocated set.
            WeatherEntity weatherEntity = repository.getWeather(code);
            if (weatherEntity != null) {
                weather.cityName = weatherEntity.getCityName();
                weather.weatherDesc = weatherEntity.getCondition().getWeatherDesc();

                // 需要判断针对位置日出日落时间
                DailyEntity todayWeather = WeatherUtils.getTodayDaily(weatherEntity);
                // Without today's daily entry, neither the icon nor the temperatures are set, and
                // the row keeps only name and description.
                if (todayWeather != null) {
                    // The current wall-clock time is compared directly with the
                    // DateParser.parseTime results as millisecond values.
                    long timestamp = System.currentTimeMillis();

                    AstronomyEntity astronomy = todayWeather.getAstronomy();
                    if (astronomy != null) {
                        String sunriseStr = astronomy.getSunrise();
                        String sunsetStr = astronomy.getSunset();

                        // Day is the default, so a missing sunrise or sunset string gives the day
                        // icon.
                        boolean daytime = true;
                        if (!TextUtils.isEmpty(sunriseStr) && !TextUtils
                                .isEmpty(sunsetStr)) {
                            long sunrise = DateParser.parseTime(sunriseStr);
                            long sunset = DateParser.parseTime(sunsetStr);

                            // Both bounds count as night: a timestamp exactly equal to sunrise, or
                            // exactly equal to sunset, picks the night icon.
                            if (timestamp <= sunrise || timestamp >= sunset) {
                                daytime = false;
                            }
                        }

                        weather.weatherIconRes = WeatherUtils.getWeatherIconRes(SWApp.getAppContext(),
                                weatherEntity.getCondition().getCode(), daytime);

                    } else {
                        // Without astronomy data the day icon is used.
                        weather.weatherIconRes = WeatherUtils.getWeatherIconRes(SWApp.getAppContext(),
                                weatherEntity.getCondition().getCode(), true);

                    }

                    // highTemperature receives today's high and lowTemperature the low. Both stay
                    // unset without a forecast.
                    if (todayWeather.getForecast() != null) {
                        weather.highTemperature = todayWeather.getForecast().getHigh();
                        weather.lowTemperature = todayWeather.getForecast().getLow();
                    }
                }

            }

            // Every code produces one row, in list order, even when no weather is found for it.
            weathers.add(weather);
        }

        return weathers;
    }


    /**
     * 注意一定要显式移除该监听
     */
    public LocationRepository.OperationCallback cityChangeListener = new LocationRepository.OperationCallback() {
        // The city argument is unused here. Each outcome maps to a mode: start to THIRD, complete to
        // FIRST and error to SECOND.
        @Override
        public void onStart(NamedItem city) {
            Slot slot = new Slot();

            slot.mode = Slot.Mode.THIRD;
            eventLiveData.setValue(slot);
        }

        @Override
        public void onComplete(NamedItem city) {

            Slot slot = new Slot();

            slot.mode = Slot.Mode.FIRST;
            eventLiveData.setValue(slot);
        }

        @Override
        public void onError(NamedItem city) {

            Slot slot = new Slot();

            slot.mode = Slot.Mode.SECOND;
            eventLiveData.setValue(slot);
        }
    };


    @Override
    public final void onCleared() {

        // disposable is public and never assigned in this class, so only a subscription stored by
        // a caller is disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Clearing the field does not unregister the listener from the repository, so the caller
        // must remove it first.
        this.cityChangeListener = null;

    }
}
