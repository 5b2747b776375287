/*
 * Carries the values that NotificationHelper reads to post one notification. The nested Builder
 * holds the defaults (mode 0, a clock-derived id and the push icon) and copies all seven of its
 * fields into a fresh NotificationParams on build.
 */
package com.weibo.sinaweather.service.notify;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.weibo.sinaweather.R;

/**
 * 封装Notification参数.
 */
public final class NotificationParams {
    public CharSequence title;
    public CharSequence contentText;
    public int icon;
    public Bitmap largeIcon;
    /**
     * NotificationHelper posts only when this is 0, which is also the Builder's default.
     */
    public int mode;
    public PendingIntent contentIntent;
    public int notificationId;

    /**
     * Fields start at Java defaults (null, 0).
     */
    public NotificationParams() { }

    public static final class Builder {
        public int mode = 0;
        /**
         * The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative,
         * and two builders made in the same millisecond share an id, so the later notification
         * replaces the earlier one.
         */
        public int notificationId = (int) System.currentTimeMillis();
        public CharSequence title;
        public CharSequence contentText;
        public Bitmap largeIcon;
        public int icon = R.drawable.push_icon;
        public PendingIntent contentIntent;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContent(CharSequence contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public NotificationParams build() {
            NotificationParams params = new NotificationParams();
            params.mode = mode;
            params.notificationId = notificationId;
            params.title = title;
            params.contentText = contentText;
            params.largeIcon = largeIcon;
            params.icon = icon;
            params.contentIntent = contentIntent;
            return params;
        }
    }

}
