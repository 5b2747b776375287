/*
 * Holds the weather values of one forecast hour. No field has @SerializedName, so Gson reads and
 * writes each one under its exact field name, such as forecast_time, weather_code and wind_level.
 * Renaming a field changes the JSON key it binds to, including in strings stored through
 * WeatherConverters. The three int fields default to 0 when their key is absent.
 */
package com.weibo.sinaweather.data.entity.weather;

/**
 * @description hourly weather data
 */
public class HourlyWeatherEntity {

    /**
     * time of this forecast
     */
    private String forecast_time;

    /**
     * temperature
     */
    private int temperature;

    /**
     * weather description
     */
    private String weather_desc;

    /**
     * wind info
     */
    private String wind;

    /**
     * weather code
     */
    private int weather_code;

    /**
     * wind direction
     */
    private String wind_direction;

    /**
     * wind level
     */
    private int wind_level;

    public int getWeather_code() {
        return weather_code;
    }

    public void setWeather_code(int weather_code) {
        this.weather_code = weather_code;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    /**
     * Read from this object's own forecast_time key, separate from the forecastTime that
     * HourlyEntity reads one level up.
     */
    public String getForecast_time() {
        return forecast_time;
    }

    public void setForecast_time(String forecast_time) {
        this.forecast_time = forecast_time;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public void setWind_direction(String wind_direction) {
        this.wind_direction = wind_direction;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getWeather_desc() {
        return weather_desc;
    }

    public void setWeather_desc(String weather_desc) {
        this.weather_desc = weather_desc;
    }

    public int getWind_level() {
        return wind_level;
    }

    public void setWind_level(int wind_level) {
        this.wind_level = wind_level;
    }
}
