/*
 * Keeps an ordered list of entries that pair a target class with a handler, and returns the
 * handler of the first entry whose class matches.
 */
package com.weibo.sinaweather.service.route;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册 目标请求参数 以及 请求参数对应的处理器
 */
public final class RouteRegistry {
    private final List<RouteEntry<?>> routes = new ArrayList<>();


    public final <T> RouteRegistry register(Class<T> routeClass, RouteHandler handler) {
        routes.add(new RouteEntry<>(routeClass, handler));
        return this;
    }

    public final <T> RouteHandler find(Class<T> clazz) {
        for (RouteEntry<?> entry : routes) {

            // Matches when the requested class is the registered class or a subclass of it. With
            // duplicate entries the earliest registration wins, and no match gives null.
            if (entry.routeType.isAssignableFrom(clazz)) {
                return entry.handler;
            }

        }

        return null;
    }

    static final class RouteEntry<T> {
        final Class<T> routeType;
        final RouteHandler handler;

        public RouteEntry(Class<T> routeType, RouteHandler handler) {
            this.routeType = routeType;
            this.handler = handler;
        }

    }

}
