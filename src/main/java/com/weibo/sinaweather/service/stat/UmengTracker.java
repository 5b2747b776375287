/*
 * Forwards named events to Umeng analytics. trackEvent sends the event for any non-null track
 * value, and any exception from the agent is swallowed so that tracking does not break the caller.
 */
package com.weibo.sinaweather.service.stat;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sinaweather.SWApp;

/**
 * 友盟统计
 */
public final class UmengTracker {

    private static void sendEvent(String event) {
        try {
            MobclickAgent.onEvent(SWApp.getAppContext(), event);
        } catch (Exception ignored) {
        }
    }

    public static void trackEvent(String event, String track) {
        switch (track) {
            case "UMENG":
                sendEvent(event);
                break;
            default: {
                sendEvent(event);

                break;
            }
        }
    }
}
