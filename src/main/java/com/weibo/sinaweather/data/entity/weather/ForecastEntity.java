/*
 * Holds the day and night halves of one forecast as Gson maps them from the daily_weather object:
 * a temperature, a text description and a numeric weather code for each half. The int fields fall
 * back to 0 when their key is absent, so a missing temperature reads as 0.
 */
package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.annotations.SerializedName;

/**
 * @description：天气预报数据
 */
public class ForecastEntity {

    /**
     * 预报日期
     */
    @SerializedName("forecast_day")
    private String forecastDay;

    /**
     * 白天温度
     */
    @SerializedName("day_temperature")
    private int high;

    /**
     * 夜间温度
     */
    @SerializedName("night_temperature")
    private int low;

    /**
     * 白天天气描述
     */
    @SerializedName("day_weather_desc")
    private String dayDesc;

    /**
     * 白天天气编码
     */
    @SerializedName("day_code")
    private int dayCode;

    /**
     * 晚间天气描述
     */
    @SerializedName("night_weather_desc")
    private String nightDesc;

    /**
     * 晚间天气编码
     */
    @SerializedName("night_code")
    private int nightCode;

    public String getNightDesc() {
        return nightDesc;
    }

    public void setNightDesc(String nightDesc) {
        this.nightDesc = nightDesc;
    }

    public int getDayCode() {
        return dayCode;
    }

    public void setDayCode(int dayCode) {
        this.dayCode = dayCode;
    }

    public int getNightCode() {
        return nightCode;
    }

    public void setNightCode(int nightCode) {
        this.nightCode = nightCode;
    }

    public String getDayDesc() {
        return dayDesc;
    }

    public void setDayDesc(String dayDesc) {
        this.dayDesc = dayDesc;
    }

    public String getForecastDay() {
        return forecastDay;
    }

    public void setForecastDay(String forecastDay) {
        this.forecastDay = forecastDay;
    }

    /**
     * Returns the value read from day_temperature; nothing here compares it with low, so it is the
     * daytime figure, not a computed maximum.
     */
    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    /**
     * Returns the value read from night_temperature, the counterpart of getHigh.
     */
    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }
}
