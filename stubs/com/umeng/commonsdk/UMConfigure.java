/*
 * Stand-in for com.umeng.commonsdk.UMConfigure of the Umeng SDK (com.umeng.umsdk:common 9.8.9). The real
 * package resolves, but its classes are Java 7 class files without StackMapTable frames (made for dex),
 * so a verifying JVM, Robolectric's included, rejects them with VerifyError as soon as they load. Plain
 * stand-in: init keeps the app key and channel, and the analytics calls are written to the log.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";
    private static String appKey;
    private static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        Log.i(TAG, "init appkey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "log enabled=" + enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        Log.i(TAG, "encrypt enabled=" + enabled);
    }

    /** Called by the MobclickAgent stand-in for each call it gets. */
    public static void record(String kind, String value) {
        Log.i(TAG, kind + " " + value + " appkey=" + appKey + " channel=" + channel);
    }
}
