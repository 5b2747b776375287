package com.weibo.tqt.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.weibo.tqt.sdk.api.ApiClient;
import com.weibo.tqt.sdk.api.ResponseParser;
import com.weibo.tqt.sdk.api.TqtResponse;
import com.weibo.tqt.sdk.crypto.AesDecryptor;
import com.weibo.tqt.sdk.crypto.DataEncoder;
import com.weibo.tqt.sdk.crypto.DataUtils;
import com.weibo.tqt.sdk.model.ad.Item;
import com.weibo.tqt.sdk.model.ad.TaskScheduler;
import com.weibo.tqt.sdk.net.HttpFetcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The TQT SDK's state, set up by SWApp.initTqtSdk once a day. The token that every signed call
 * needs is fetched by ApiClient itself on the first call.
 */
public final class TqtSdk {
    private static TqtSdk instance;
    public static boolean initialized;

    public WeakReference<Application> contextRef;
    public String appKey;
    public HandlerThread workerThread;
    public Handler workerHandler;
    public DataUtils.Mode mode;
    public DataEncoder encoder;
    public AesDecryptor decryptor;
    public ResponseParser parser;
    public HttpFetcher fetcher;
    public ApiClient apiClient;
    /** Configuration item URLs by id, from the last load. */
    public final HashMap<String, String> settings = new HashMap<>();

    public static synchronized TqtSdk getInstance() {
        if (instance == null) {
            instance = new TqtSdk();
        }
        return instance;
    }

    /** Loading needs the application and a client. */
    public boolean canLoad() {
        return contextRef != null && contextRef.get() != null && apiClient != null;
    }

    static String timeZone() {
        return TimeZone.getDefault().getID();
    }

    static String timestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Reports the SDK's start to the data collection endpoint. */
    public static final class SdkInitCallback implements Runnable {
        private final TqtSdk sdk;
        private final Context context;

        public SdkInitCallback(TqtSdk sdk, Context context) {
            this.sdk = sdk;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                sdk.apiClient.collectData(null, timeZone(), timestamp());
            } catch (Exception ignored) {
                // the next day's start reports again
            }
        }
    }

    /** Loads the configuration items, keeps them in settings and reports to each item's URL. */
    public static final class SdkLoadCallback implements Runnable {
        private final TqtSdk sdk;
        private final Context context;
        private final TaskScheduler scheduler;

        public SdkLoadCallback(TqtSdk sdk, Context context, TaskScheduler scheduler) {
            this.sdk = sdk;
            this.context = context;
            this.scheduler = scheduler;
        }

        @Override
        public void run() {
            try {
                TqtResponse<List<Item>> response = sdk.apiClient.getConfigItems(null, timeZone(), timestamp());
                if (response == null || response.data == null) {
                    return;
                }
                for (final Item item : response.data) {
                    sdk.settings.put(item.id, item.url);
                    scheduler.submit(() -> {
                        try {
                            sdk.apiClient.postData(item.url, null, timeZone(), timestamp(), "item", item.id);
                        } catch (Exception ignored) {
                            // one failed report does not stop the others
                        }
                    });
                }
            } catch (Exception ignored) {
                // the next day's start loads again
            }
        }
    }
}
