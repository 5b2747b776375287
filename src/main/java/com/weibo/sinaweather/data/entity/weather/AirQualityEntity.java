/*
 * Wraps a single AqiEntity, which Gson reads from the JSON key aqi because that is the field's own
 * name.
 */
package com.weibo.sinaweather.data.entity.weather;

/**
 * @description 空气质量
 */
public class AirQualityEntity {

    /**
     * air quality data
     */
    private AqiEntity aqi;

    public AqiEntity getAqi() {
        return aqi;
    }

    public void setAqi(AqiEntity aqi) {
        this.aqi = aqi;
    }
}
