package com.weibo.sinaweather.service.route;

/**
 * 跳转标记
 */
public interface RouteMarker {
}
