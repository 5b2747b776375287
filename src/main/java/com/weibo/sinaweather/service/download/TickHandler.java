/*
 * Once sent a first message, this handler reposts an empty message to itself every second on the
 * given looper's thread, indefinitely.
 */
package com.weibo.sinaweather.service.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TickHandler extends Handler {

    TickHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(final Message msg) {
        // reschedule itself once per second
        sendMessageDelayed(obtainMessage(), 1000);
    }
}
