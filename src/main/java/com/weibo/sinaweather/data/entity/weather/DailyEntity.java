/*
 * Holds one forecast day as Gson maps it from the weather JSON. Each field reads the key named in
 * its @SerializedName, and astronomy reads the key astronomy by its field name. Nested entities
 * are parsed the same way, and any key absent from the input leaves its field null.
 */
package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description Daily entity
 */
public class DailyEntity {

    /**
     * forecast data
     */
    @SerializedName("daily_weather")
    private ForecastEntity forecast;

    /**
     * astronomy info of the day
     */
    private AstronomyEntity astronomy;

    /**
     * forecast date
     */
    @SerializedName("forecast_day")
    private String forecastDay;

    /**
     * index on this day
     */
    @SerializedName("life_index")
    private List<LifeIndexEntity> lifeIndex;

    /**
     * air quality
     */
    @SerializedName("air_quality")
    private AirQualityEntity airQuality;

    public ForecastEntity getForecast() {
        return forecast;
    }

    public void setForecast(ForecastEntity forecast) {
        this.forecast = forecast;
    }

    public AstronomyEntity getAstronomy() {
        return astronomy;
    }

    public void setAstronomy(AstronomyEntity astronomy) {
        this.astronomy = astronomy;
    }

    /**
     * Reads this object's own forecast_day key; ForecastEntity keeps a separate value from the
     * same key one level down.
     */
    public String getForecastDay() {
        return forecastDay;
    }

    public void setForecastDay(String forecastDay) {
        this.forecastDay = forecastDay;
    }

    public List<LifeIndexEntity> getLifeIndex() {
        return lifeIndex;
    }

    public void setLifeIndex(List<LifeIndexEntity> lifeIndex) {
        this.lifeIndex = lifeIndex;
    }

    public AirQualityEntity getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(AirQualityEntity airQuality) {
        this.airQuality = airQuality;
    }
}
