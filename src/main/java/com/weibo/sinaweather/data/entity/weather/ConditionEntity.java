/*
 * Gson-filled current conditions inside WeatherEntity; SerializedName maps the snake_case keys,
 * and the nested aqi object becomes an AqiEntity.
 */
package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.annotations.SerializedName;

/**
 * @description 实况天气
 */
public class ConditionEntity {

    /**
     * 天气描述
     */
    @SerializedName("weather_desc")
    private String weatherDesc;

    /**
     * 温度
     */
    private int temperature;

    /**
     * 湿度
     */
    private int humidity;

    /**
     * 风力等级
     */
    @SerializedName("wind_level")
    private int windLevel;

    /**
     * 风向编码
     */
    @SerializedName("wind_direction")
    private int windDirection;

    /**
     * 天气编码
     */
    @SerializedName("weather_code")
    private int code;

    /**
     * 空气质量
     */
    private AqiEntity aqi;

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getWindLevel() {
        return windLevel;
    }

    public int getWindDirection() {
        return windDirection;
    }

    /**
     * Read from the weather_code key; the field name differs, so parsing depends on the
     * annotation, not the name.
     */
    public int getCode() {
        return code;
    }

    /**
     * Null when the response has no aqi object.
     */
    public AqiEntity getAqi() {
        return aqi;
    }
}
