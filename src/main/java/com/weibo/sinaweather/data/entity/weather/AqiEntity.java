/*
 * Gson-filled air quality inside ConditionEntity: a level label and its integer index.
 */
package com.weibo.sinaweather.data.entity.weather;

/**
 * @description 空气质量指数
 */
public class AqiEntity {

    /**
     * 等级
     */
    private String level;

    /**
     * 指数
     */
    private int value;

    public String getLevel() {
        return level;
    }

    public int getValue() {
        return value;
    }
}
