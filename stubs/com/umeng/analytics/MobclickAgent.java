/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng SDK (com.umeng.umsdk:common 9.8.9), which a
 * verifying JVM cannot load (see UMConfigure). Plain stand-in: each event and page resume/pause is
 * written to the log through UMConfigure.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        UMConfigure.record("event", eventId);
    }

    public static void onResume(Context context) {
        UMConfigure.record("resume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        UMConfigure.record("pause", context.getClass().getName());
    }
}
