/*
 * Fluent wrapper that collects a URL, a policy and a file name in a RequestBuilder, then runs the
 * download synchronously through Downloader on the calling thread. execute returns null when no
 * URL is set; otherwise every call builds a fresh request with a new id.
 */
package com.weibo.sinaweather.service.download;

import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadCall {
    public final DownloadRequest.RequestBuilder builder;
    private final Downloader downloader;
    /**
     * Shared by all calls, so ids are unique within the process and count up from 0.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    DownloadCall(final Downloader downloader, URL url) {
        this.downloader = downloader;
        this.builder = new DownloadRequest.RequestBuilder(url);
    }

    public final DownloadCall setPolicy(TaskPolicy policy) {
        builder.setPolicy(policy);
        return this;
    }

    public final DownloadCall setFileName(String name) {
        this.builder.fileName = name;
        return this;
    }

    public final File execute() {
        if (!builder.hasUrl()) {
            return null;
        }
        return downloader.execute(buildRequest());
    }

    // 构建请求，并分配任务id和唯一键
    private DownloadRequest buildRequest() {
        int id = idCounter.getAndIncrement();
        DownloadRequest request = builder.build();
        // The dispatcher indexes its tasks and callbacks by this key, so two requests with equal
        // keys share one entry.
        String key = DownloadUtils.getKey(request);
        request.id = id;
        request.key = key;
        return request;
    }

}
