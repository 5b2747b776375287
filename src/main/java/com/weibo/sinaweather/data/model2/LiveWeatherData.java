package com.weibo.sinaweather.data.model2;

import java.util.List;

/**
 * @description: 实况天气面板数据
 */
public final class LiveWeatherData {

    /**
     * 温度
     */
    public int temperature;

    /**
     * 天气描述
     */
    public String description;

    /**
     * 最高温度
     */
    public int highTemperature;

    /**
     * 最低温度
     */
    public int lowTemperature;

    /**
     * 空气质量
     */
    public String aqi;

    /**
     * 湿度
     */
    public int humidity;

    /**
     * 风向
     */
    public int windDirection;

    /**
     * 风力
     */
    public int windPower;

    /**
     * 预警
     */
    public List<Labels> warnings;
}
