/*
 * Contract for acting on a RouteRequest; the Router picks one implementation per target class.
 */
package com.weibo.sinaweather.service.route;

import android.content.Context;

/**
 * RouteRequest的处理器
 */
public interface RouteHandler {
    void handle(Context context, RouteRequest request);
}
