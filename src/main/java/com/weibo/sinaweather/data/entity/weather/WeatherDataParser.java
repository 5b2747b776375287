/*
 * Parses a full weather JSON string into a WeatherEntity with a Gson that routes every
 * List<WarningEntity> through WarningListDeserializer.
 */
package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @description：天气数据转换器
 */
public class WeatherDataParser {

    public static WeatherEntity json(String data) {
        // register the warning list deserializer
        Type warningListType = new TypeToken<List<WarningEntity>>() {
        }.getType();

        // Malformed input throws here rather than returning null.
        return new GsonBuilder().registerTypeAdapter(warningListType, new WarningListDeserializer()).create().fromJson(data, WeatherEntity.class);
    }
}
