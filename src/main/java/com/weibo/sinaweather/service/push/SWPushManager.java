/*
 * Decides, through a lazily created singleton, whether a received push should become a
 * notification. It compares the current time with a start and end time parsed from the packet's
 * extras.
 */
package com.weibo.sinaweather.service.push;

import android.os.Bundle;

import com.weibo.sinaweather.util.DateParser;

public class SWPushManager {
    private static SWPushManager instance;

    public static SWPushManager getInstance() {
        if (instance == null) {

            synchronized (SWPushManager.class) {
                if (instance == null) {
                    instance = new SWPushManager();
                }
            }
        }
        return instance;
    }

    private SWPushManager() {
    }

    // Only notify while the current time lies inside the push's start/end window
    boolean shouldNotify(PushDataPacket packet) {
        if (packet == null || packet.extras == null) {
            return false;
        }
        Bundle extras = packet.extras;
        long start = DateParser.parseTime(extras.getString("t_tms"));
        long end = DateParser.parseTime(extras.getString("t_tme"));
        long now = System.currentTimeMillis();
        // Both bounds are exclusive. With start 1000 and end 2000, now 1500 passes, while now 1000
        // or now 2000 fails.
        return start < now && end > now;
    }
}
