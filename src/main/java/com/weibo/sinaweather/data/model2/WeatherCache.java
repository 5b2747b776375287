/*
 * Adds to NamedItem's city code and name a cached weather entity, its vicinity entity, a source
 * and a loaded flag that starts false.
 */
package com.weibo.sinaweather.data.model2;

import com.weibo.sinaweather.data.entity.weather.VicinityEntity;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;

/**
 * @description: 天气缓存
 */
public final class WeatherCache extends NamedItem {

    /**
     * 城市
     */
    public String city;

    /**
     * 天气信息
     */
    public WeatherEntity weather;

    public LiveWeatherData source;

    /**
     * 附加实体
     */
    public VicinityEntity vicinity;

    /**
     * 是否已加载
     */
    public boolean loaded = false;
}
