/*
 * Turns a NotificationParams into a low-priority notification on the push channel, wired to its
 * content intent and dismissed when tapped, and posts it under the params' id.
 */
package com.weibo.sinaweather.service.notify;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 发送Notification
 */
public final class NotificationHelper {

    public static void postNotification(Context context, NotificationParams params) {
        // 仅在mode为0时发送
        if (params.mode != 0) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.weibo.sinaweather.channel_push")
                .setSmallIcon(params.icon)
                .setContentTitle(params.title)
                .setContentText(params.contentText);

        builder.setPriority(NotificationCompat.PRIORITY_LOW);

        builder.setContentIntent(params.contentIntent);

        NotificationCompat.Builder built = builder
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(params.notificationId, built.build());
    }

}
