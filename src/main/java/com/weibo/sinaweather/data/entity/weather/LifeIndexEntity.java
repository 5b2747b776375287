package com.weibo.sinaweather.data.entity.weather;

/**
 * @description 生活指数
 */
public class LifeIndexEntity {
}
