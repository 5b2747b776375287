/*
 * Starts the activity named by a request's target class and passes the request URI as a string
 * extra, together with any extras the request carries. The start is posted to the main thread, so
 * handle returns before the activity launches and can be called from any thread.
 */
package com.weibo.sinaweather.service.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 以 Uri 启动目标 Activity 的 RouteHandler.
 */
public final class ActivityRouteHandler implements RouteHandler {

    @Override
    public final void handle(Context context, RouteRequest request) {
        Intent intent = new Intent(context, request.targetClass);

        final Uri uri = request.uri;
        Bundle targetExtras = request.extras;
        // A non-null request Bundle is written into directly, so the caller's Bundle gains the
        // web_uri entry.
        Bundle extras = (targetExtras == null) ? new Bundle() : targetExtras;
        extras.putString("web_uri", uri.toString());
        intent.putExtras(extras);

        final int flags = request.flags;
        if (-1 != flags) {
            intent.setFlags(flags);
        } else {
            // Flags of -1 mean none were set, and a non-Activity context such as the application
            // context cannot start an activity without a new task.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        new Handler(Looper.getMainLooper()).post(() -> startActivity(-1, context, intent, request, null));
    }

    private static void startActivity(int requestCode, Context context, Intent intent,
                                      RouteRequest request, RouteMarker marker) {
        // handle always passes -1, so calls from there take the plain start path.
        if (requestCode > 0 && (context instanceof Activity)) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, null);
        } else {
            ContextCompat.startActivity(context, intent, null);
        }

        if (request.enterAnim != 0 || request.exitAnim != 0) {
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(request.enterAnim, request.exitAnim);
            }
        }

    }

}
