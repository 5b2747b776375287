/*
 * Bundles the target class, URI, extras, intent flags and animations for one navigation, and
 * dispatch hands the request to the Router singleton.
 */
package com.weibo.sinaweather.service.route;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * RouteRequest是统一的跳转参数.
 *
 * @param <T> 目标的类型
 */
public final class RouteRequest<T> {
    /**
     * -1 means no flags were set, which lets ActivityRouteHandler choose its own.
     */
    int flags = -1;
    Class<T> targetClass;
    Uri uri;
    Bundle extras;
    int enterAnim;
    int exitAnim;

    private RouteRequest(Class<T> targetClass, Uri uri) {
        this.targetClass = targetClass;
        this.uri = uri;
    }

    public static <T> RouteRequest<T> create(Class<T> targetClass, Uri uri) {
        return new RouteRequest<>(targetClass, uri);
    }

    public final RouteRequest<T> setExtras(Bundle extras) {
        // A null Bundle leaves any earlier extras in place.
        if (extras != null) {
            this.extras = extras;
        }

        return this;
    }

    public final Object dispatch(Context context) {
        return Router.getInstance().dispatch(context, this);
    }

}
