package com.weibo.sinaweather.data.entity.weather;

/**
 * @description 周边天气（分钟级降水），原样转给 Flutter 页面
 */
public class VicinityEntity {
}
