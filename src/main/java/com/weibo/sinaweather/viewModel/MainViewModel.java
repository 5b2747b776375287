/*
 * Feeds the main weather screen. getCityItems maps the repository's list of city codes into
 * WeatherCache entries holding the cached WeatherEntity and a LiveWeatherData summary of current
 * conditions, today's high and low, and any warnings. cityChangeListener turns repository city
 * operations into Slot events on eventLive, each carrying the city's code or the auto-locate
 * marker. A completed operation also asks ResourceRepository to reload backgrounds. backgroundLive
 * and fontLive are declared but not assigned in this class.
 */
package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.weibo.sinaweather.data.entity.weather.ConditionEntity;
import com.weibo.sinaweather.data.entity.weather.DailyEntity;
import com.weibo.sinaweather.data.entity.weather.WarningEntity;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.data.location.ResourceRepository;
import com.weibo.sinaweather.data.model.Slot;
import com.weibo.sinaweather.data.model2.Labels;
import com.weibo.sinaweather.data.model2.LiveWeatherData;
import com.weibo.sinaweather.data.model2.MapOverlay;
import com.weibo.sinaweather.data.model2.NamedItem;
import com.weibo.sinaweather.data.model2.Tag;
import com.weibo.sinaweather.data.model2.WeatherCache;
import com.weibo.sinaweather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class MainViewModel extends ViewModel {

    public LiveData<MapOverlay> backgroundLive;
    public LiveData<Tag> fontLive;

    public SingleEventLiveData<Slot> eventLive;

    private LiveData<List<WeatherCache>> cityItemsLive;

    public LocationRepository repository;

    public ResourceRepository resourceRepository;

    public MainViewModel() {
        this.eventLive = new SingleEventLiveData<>();

        this.repository = LocationRepository.getInstance();
        this.resourceRepository = ResourceRepository.getInstance();
    }

    public final LiveData<List<WeatherCache>> getCityItems() {

        // Each call builds a new mapped LiveData that rebuilds every entry whenever the repository
        // list changes, with the mapping run on the main thread.
        this.cityItemsLive = Transformations.map(this.repository.getCityList(),
                this::buildCityItems);

        return cityItemsLive;
    }

    /**
     * 将城市代码列表转换为城市天气列表
     */
    private List<WeatherCache> buildCityItems(List<String> cities) {
        List<WeatherCache> cityItems = new ArrayList<>();

        if (cities == null) {
            return cityItems;
        }

        for (String code : cities) {
            WeatherCache item = new WeatherCache();

            // The resolved code replaces the "AUTOLOCATE" placeholder in name, so selected
            // is the only trace of it.
            if (code.equals("AUTOLOCATE")) {
                item.autoLocated = true;
                // 标注是定位城市之后，必须再获取真正地址，才能正确获取天气
                code = this.repository.settings.getLocatedCity();
            } else {
                item.autoLocated = false;
            }
            item.cityCode = code;

            // A null result sets loaded to false and leaves weather, vicinity, city, cityName and
            // source unassigned.
            WeatherEntity weatherEntity = this.repository.getWeather(code);
            // When loaded is false, weather, source and the name fields stay null.
            if (weatherEntity != null) {
                item.weather = weatherEntity;
                item.vicinity = weatherEntity.getVicinity();
                item.city = weatherEntity.getLocationDesc();
                item.cityName = weatherEntity.getCityName();

                // 每个城市的重要天气信息
                LiveWeatherData weatherData = new LiveWeatherData();

                DailyEntity todayWeather = WeatherUtils.getTodayDaily(weatherEntity);
                List<WarningEntity> warnings = weatherEntity.getWarnings();

                ConditionEntity condition = weatherEntity.getCondition();
                // Without a condition, the summary holds only today's temperatures and any
                // warnings.
                if (condition != null) {
                    weatherData.description = weatherEntity.getCondition().getWeatherDesc();
                    weatherData.temperature = weatherEntity.getCondition().getTemperature();

                    weatherData.humidity = weatherEntity.getCondition().getHumidity();
                    weatherData.windPower = weatherEntity.getCondition().getWindLevel();
                    weatherData.windDirection = weatherEntity.getCondition().getWindDirection();

                    if (condition.getAqi() != null) {
                        // Value and level are joined by a space, so value 85 with level "good"
                        // becomes "85 good".
                        weatherData.aqi = condition.getAqi().getValue() + " " + condition.getAqi().getLevel();
                    }
                }
                // Temperatures need both today's daily entry and its forecast to be present.
                if (todayWeather != null && todayWeather.getForecast() != null) {
                    weatherData.highTemperature = todayWeather.getForecast().getHigh();
                    weatherData.lowTemperature = todayWeather.getForecast().getLow();
                }

                // Null or empty warnings leave weatherData.warnings unassigned rather than set to
                // an empty list.
                if (warnings != null && warnings.size() > 0) {
                    List<Labels> warningEntities
                            = new ArrayList<>(warnings.size());

                    // Only pubdate, level and type are copied, and the warnings keep their order.
                    for (WarningEntity warning : warnings) {
                        Labels labels = new Labels();
                        labels.pubdate = warning.getPubdate();
                        labels.level = warning.getLevel();
                        labels.type = warning.getType();

                        warningEntities.add(labels);
                    }

                    weatherData.warnings = warningEntities;
                }

                // source and loaded true are set only in this branch, so loaded true means weather
                // and source are set.
                item.source = weatherData;
                item.loaded = true;
            } else {
                item.loaded = false;
            }
            cityItems.add(item);
        }

        return cityItems;
    }


    /**
     * 注意一定要显式移除该监听
     */
    public LocationRepository.OperationCallback cityChangeListener = new LocationRepository.OperationCallback() {
        @Override
        public void onStart(NamedItem city) {
            Slot slot = new Slot();

            // An auto-located city is reported by the "AUTOLOCATE" marker rather than its resolved
            // code, matching the placeholder in the repository list.
            slot.payload = city.autoLocated? "AUTOLOCATE": city.cityCode;
            slot.mode = Slot.Mode.THIRD;
            eventLive.setValue(slot);
        }

        @Override
        public void onComplete(NamedItem city) {
            Slot slot = new Slot();

            slot.payload = city.autoLocated? "AUTOLOCATE": city.cityCode;
            slot.mode = Slot.Mode.FIRST;
            eventLive.setValue(slot);

            // Backgrounds are reloaded only on completion, not on start or error.
            resourceRepository.loadBackgrounds();
        }

        @Override
        public void onError(NamedItem city) {
            Slot slot = new Slot();

            slot.payload = city.autoLocated? "AUTOLOCATE": city.cityCode;
            slot.mode = Slot.Mode.SECOND;
            eventLive.setValue(slot);
        }
    };


    @Override
    protected final void onCleared() {
        super.onCleared();

        // Clearing the field does not unregister the listener from the repository, so the caller
        // must remove it first.
        this.cityChangeListener = null;
    }

}
