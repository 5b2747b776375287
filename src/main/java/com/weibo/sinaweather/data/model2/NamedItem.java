package com.weibo.sinaweather.data.model2;

/**
 * @description: 条目
 */
public class NamedItem {

    /**
     * 城市编码
     */
    public String cityCode;

    /**
     * 城市名称
     */
    public String cityName;

    /**
     * 是否为自动定位城市
     */
    public boolean autoLocated;

    /**
     * cityCode and cityName start null and autoLocated starts false.
     */
    public NamedItem() {
    }

    /**
     * Leaves autoLocated at false.
     */
    public NamedItem(String cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
    }
}
