/*
 * Turns a URL string into a RouteRequest and sends each request to the handler registered for its
 * target class. The singleton's registry maps WebActivity to ActivityRouteHandler and
 * FallbackRouteHandler to itself. As a result, a web URL opens WebActivity, while an empty,
 * unparseable or non-web URL ends in a request that does nothing.
 */
package com.weibo.sinaweather.service.route;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.activity.WebActivity;

/**
 * 调用示例:
 * <pre>
 *     Router.fromUrl(url).dispatch(this);
 * </pre>
 *
 * 目标匹配规则:
 * <pre>
 *     1. "http://" or "https://" ===> WebActivity
 * </pre>
 */
@SuppressWarnings("unchecked")
public class Router {
    private RouteRegistry registry;

    private static volatile Router instance;

    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    private Router() {
        registry = new RouteRegistry();
        registry
                .register(WebActivity.class, new ActivityRouteHandler())
                .register(FallbackRouteHandler.class, new FallbackRouteHandler());
    }

    public static RouteRequest fromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return RouteRequest.create(FallbackRouteHandler.class, null);
        }

        Uri uri = Uri.parse(url);
        // A parse that yields an empty string also falls back, with no URI attached.
        final boolean invalidUri = uri == null || TextUtils.isEmpty(uri.toString());
        if (invalidUri) {
            return RouteRequest.create(FallbackRouteHandler.class, null);
        }

        return UriRouteResolver.resolve(uri);
    }

    // 目标的预计返回结果即 T
    public final <T> Object dispatch(Context context, RouteRequest<T> request) {
        RouteHandler handler = this.registry.find(request.targetClass);
        if (handler != null) {
            // A null context is replaced by the application context, and both branches return
            // null, so callers get no result.
            handler.handle((context == null) ? SWApp.getAppContext() : context, request);
            return null;
        }

        return null;
    }

}
