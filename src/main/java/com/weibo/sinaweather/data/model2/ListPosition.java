package com.weibo.sinaweather.data.model2;

/**
 * @description: 页面位置
 */
public final class ListPosition extends NamedItem {

    /**
     * 天气描述
     */
    public String weatherDesc;

    /**
     * 最低温度
     */
    public int lowTemperature = Integer.MIN_VALUE;

    /**
     * 最高温度
     */
    public int highTemperature = Integer.MIN_VALUE;

    /**
     * 天气图标
     */
    public int weatherIconRes;
}
