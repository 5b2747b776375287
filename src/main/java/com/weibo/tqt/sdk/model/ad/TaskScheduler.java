package com.weibo.tqt.sdk.model.ad;

import com.weibo.tqt.sdk.api.ApiClient;
import com.weibo.tqt.sdk.net.HttpFetcher;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks one after another on a thread of its own, in the order submitted.
 */
public final class TaskScheduler {
    final HttpFetcher fetcher;
    final ApiClient apiClient;
    final Map<String, String> settings;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TaskScheduler(HttpFetcher fetcher, ApiClient apiClient, Map<String, String> settings) {
        this.fetcher = fetcher;
        this.apiClient = apiClient;
        this.settings = settings;
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
