/*
 * Gson-filled sunrise and sunset times, kept as the server's strings; nothing here parses them.
 */
package com.weibo.sinaweather.data.entity.weather;

/**
 * @description 日出日落
 */
public class AstronomyEntity {

    /**
     * 日出时间
     */
    private String sunrise;

    /**
     * 日落时间
     */
    private String sunset;

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }
}
