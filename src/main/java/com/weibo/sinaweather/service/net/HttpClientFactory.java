package com.weibo.sinaweather.service.net;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

/**
 * 初始化HttpClient
 */
public class HttpClientFactory {
    private static x client;
    private static boolean loggingEnabled;

    private HttpClientFactory() {}

    public static x getClient() {
        // Lazily builds one shared client; the second null check inside the lock stops two threads
        // that both saw null from each building a client.
        if (client == null) {
            synchronized (HttpClientFactory.class) {
                if (client == null) {
                    // 自定义一个interceptor将okhttp的log信息桥接到logcat
                    okhttp3.a.a_2 interceptor = new okhttp3.a.a_2((String message) -> log(message));
                    int level = okhttp3.a.a_2.a_3.d;
                    // A zero level is rejected before it is stored on the interceptor.
                    if (level == 0) {
                        throw new NullPointerException("level == null. Use Level.NONE instead.");
                    }
                    interceptor.a = level;
                    // 超时设置: 15s, 20s, 20s
                    x.a_2 builder = new x.a_2();
                    // The first timeout is 15 seconds, the next two 20 seconds each.
                    builder.y = okhttp3.internal.c_2.a("timeout", 15L, TimeUnit.SECONDS);
                    builder.A = okhttp3.internal.c_2.a("timeout", 20L, TimeUnit.SECONDS);
                    builder.z = okhttp3.internal.c_2.a("timeout", 20L, TimeUnit.SECONDS);
                    builder.e.add(interceptor);
                    client = new x(builder);
                }
            }
        }

        return client;
    }

    /**
     * Messages reach logcat under tag "SW" only while loggingEnabled is true; otherwise they are
     * dropped.
     */
    private static void log(String message) {
        if (loggingEnabled) {
            Log.i("SW", message);
        }
    }

}
