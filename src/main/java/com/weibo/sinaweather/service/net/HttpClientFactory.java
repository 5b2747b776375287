/*
 * Lazily builds one shared OkHttpClient under a class lock and gives that same instance to every
 * caller. Each request passes first through redirect, which can retarget it to another server, and
 * then through a body-level logging interceptor, so the logged lines show the rewritten URL. log
 * sends those lines to logcat only while loggingEnabled is true.
 */
package com.weibo.sinaweather.service.net;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 初始化HttpClient
 */
public class HttpClientFactory {
    private static volatile OkHttpClient client;
    private static boolean loggingEnabled;

    private HttpClientFactory() {}

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientFactory.class) {
                if (client == null) {
                    // 自定义一个interceptor将okhttp的log信息桥接到logcat
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor((String message) -> log(message));
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                    // 超时设置: 15s, 20s, 20s
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(15L, TimeUnit.SECONDS);
                    builder.writeTimeout(20L, TimeUnit.SECONDS);
                    builder.readTimeout(20L, TimeUnit.SECONDS);
                    // The property is read on every request, so setting or clearing it takes
                    // effect without rebuilding the client.
                    builder.addInterceptor(chain -> chain.proceed(redirect(chain.request())));
                    builder.addInterceptor(interceptor);
                    client = builder.build();
                }
            }
        }

        return client;
    }

    /**
     * With the system property "sw.server" set (e.g. "http://127.0.0.1:8080"), the request goes to
     * that server with its path and query kept; without it the request is left as it is.
     */
    private static Request redirect(Request request) {
        String server = System.getProperty("sw.server");
        if (server == null || server.isEmpty()) {
            return request;
        }
        HttpUrl target = HttpUrl.get(server);
        // Only the scheme, host and port are swapped, so any path in the property is dropped, and
        // a property with scheme http and no port sends the request to port 80.
        HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return request.newBuilder().url(url).build();
    }

    private static void log(String message) {
        if (loggingEnabled) {
            Log.i("SW", message);
        }
    }

}
