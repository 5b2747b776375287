package com.weibo.sinaweather.service.notify;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.s;
import android.support.v4.app.v;

/**
 * 发送Notification
 */
public final class NotificationHelper {

    public static void postNotification(Context context, NotificationParams params) {
        // 仅在mode为0时发送
        final int mode = params.mode;
        if (mode != 0) {
            return;
        }

        s.b_2 builder = new s.b_2(context, "com.weibo.sinaweather.channel_push")
                .a(params.icon)
                .a(params.title)
                .b(params.contentText);

        builder.l = -1;

        builder.f = params.contentIntent;

        s.b_2 built = builder
                .a();
        v notificationManager = v.a(context);
        compat(notificationManager, params.notificationId, built.c());
    }

    /**
     * Queues the notification on the shared v.d handler when the extras ask for the side channel;
     * a missing extras bundle means a direct post.
     */
    private static void compat(v manager, int notifyId, Notification notification) {
        Bundle extras = s.a(notification);
        final boolean useSideChannel = extras != null &&
                extras.getBoolean("android.support.useSideChannel");
        if (useSideChannel) {
            final String packageName = manager.a.getPackageName();
            v.a_2 task = new v.a_2(packageName,
                    notifyId, notification);
            // v.d is created once under the v.c lock so all callers share it; it is built from the
            // application context, not the caller's.
            synchronized (v.c) {
                if (v.d == null) {
                    v.d = new v.c_2(manager.a.getApplicationContext());
                }
                v.d.a.obtainMessage(0, task)
                        .sendToTarget();
            }

            // 通过side channel发送时, 移除已直接发出的同ID通知
            manager.b.cancel(null, notifyId);
        } else {
            // Notifying with an id that is already showing replaces that notification rather than
            // adding a second one.
            manager.b.notify(null, notifyId, notification);
        }
    }

}
