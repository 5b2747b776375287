/*
 * Accepts any request and does nothing with it, so dispatching an unroutable URI has no effect.
 */
package com.weibo.sinaweather.service.route;

import android.content.Context;

/**
 * 默认处理器, 用于无法跳转的Uri
 */
public class FallbackRouteHandler implements RouteHandler {
    @Override
    public final void handle(Context context, RouteRequest request) {
        // do nothing
    }
}
