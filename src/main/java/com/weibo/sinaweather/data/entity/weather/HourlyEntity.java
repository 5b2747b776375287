/*
 * Holds one hour of forecast: Gson fills the forecast time, the nested weather of that hour and
 * its air quality from the keys in their @SerializedName annotations.
 */
package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.annotations.SerializedName;

/**
 * @description Hour weather info
 */
public class HourlyEntity {

    /**
     * Uses the same AirQualityEntity wrapper as DailyEntity, so both read an aqi object nested
     * under air_quality.
     */
    @SerializedName("air_quality")
    private AirQualityEntity airQuality;

    /**
     * the forecast time
     */
    @SerializedName("forecast_time")
    private String forecastTime;

    /**
     * the weather on this hour
     */
    @SerializedName("hourly_weather")
    private HourlyWeatherEntity hourly_weather;

    public AirQualityEntity getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(AirQualityEntity airQuality) {
        this.airQuality = airQuality;
    }

    public String getForecastTime() {
        return forecastTime;
    }

    public void setForecastTime(String forecastTime) {
        this.forecastTime = forecastTime;
    }

    /**
     * The accessor names keep the underscore of the field they wrap.
     */
    public HourlyWeatherEntity getHourly_weather() {
        return hourly_weather;
    }

    public void setHourly_weather(HourlyWeatherEntity hourly_weather) {
        this.hourly_weather = hourly_weather;
    }
}
