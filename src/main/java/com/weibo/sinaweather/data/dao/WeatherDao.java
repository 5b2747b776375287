/*
 * Declares reading all weather rows, inserting entities, and deleting rows by city code.
 */
package com.weibo.sinaweather.data.dao;

import com.weibo.sinaweather.data.entity.weather.WeatherEntity;

import java.util.List;

public interface WeatherDao {
    List<WeatherEntity> getAll();

    long[] insert(WeatherEntity... cases);

    void deleteByCityCode(String cityCode);
}
