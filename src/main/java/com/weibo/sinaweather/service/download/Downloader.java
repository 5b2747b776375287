/*
 * Process-wide entry point for downloads. getInstance lazily builds one dispatcher with an
 * HttpFetcher connector and a DownloadExecutor that silently drops rejected work. newCall turns a
 * URL string into a DownloadCall, whose execute comes back through execute here and runs
 * synchronously on the caller's thread via the dispatcher.
 */
package com.weibo.sinaweather.service.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Description:下载器单例，通过调度器管理下载任务
 */

public class Downloader {

    public static int PRIORITY_LOW = 1;
    public static int PRIORITY_HIGH = 2;
    private final DownloadDispatcher dispatcher;
    static boolean debug;
    /**
     * Bound to the main looper and given to the dispatcher as its callback handler; its
     * handleMessage ignores every message.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private static volatile Downloader instance = null;

    private Downloader(DownloadDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    // A new Config has null fields, so both defaults below are applied here.
                    Config config = new Config();
                    if (config.connector == null) {
                        config.connector = new HttpFetcher();
                    }
                    if (config.executor == null) {
                        config.executor = new DownloadExecutor(new SilentRejectionHandler());
                    }
                    DownloadDispatcher dispatcher = new DownloadDispatcher(config.executor, mainHandler, config.connector);
                    instance = new Downloader(dispatcher);
                }
            }
        }
        return instance;
    }

    public final DownloadCall newCall(String url) {
        // Null, empty and whitespace-only strings are rejected before parsing; a malformed URL is
        // rethrown as IllegalArgumentException carrying the parser's message.
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException("Path must not be null or empty.");
        }
        try {
            return new DownloadCall(this, new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    final File execute(DownloadRequest request) {
        // 在同一个线程同步执行
        return dispatcher.download(request);
    }

    static final class Config {
        Connector connector;
        ExecutorService executor;

        public Config() {
        }
    }

}
