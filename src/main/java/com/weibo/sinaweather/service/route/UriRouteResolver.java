/*
 * Maps a URI to a RouteRequest by its scheme. http or https in any letter case targets
 * WebActivity. Everything else, including a missing scheme or an exception while reading it,
 * becomes a fallback request with no URI.
 */
package com.weibo.sinaweather.service.route;

import android.net.Uri;

import com.weibo.sinaweather.activity.WebActivity;

/**
 * Uri -> RouteRequest
 */
public final class UriRouteResolver {
    public static RouteRequest<?> resolve(Uri uri) {
        RouteRequest<?> request = null;

        try {
            final String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                request = RouteRequest.create(WebActivity.class, uri);
            }
        } catch (Exception ignored) {
        }

        if (null == request) {
            request = RouteRequest.create(FallbackRouteHandler.class, null);
        }

        return request;
    }

}
