/*
 * Describes one download: the URL, directory and file name are final, and policy, listener and
 * resumable are set once at construction. The dispatcher side fills id and key after build.
 * RequestBuilder starts with NEW_TASK and resumable set to true, and copies its current values
 * into each request it builds.
 */
package com.weibo.sinaweather.service.download;

import java.net.URL;

public final class DownloadRequest {
    public final URL url;
    public final String directory;
    public final String fileName;
    int policy;
    DownloadCallback listener;
    boolean resumable;
    // the unique index in the download queue
    int id;
    // 由文件路径得到的任务唯一键
    String key;

    // this constructor is only called from the RequestBuilder class
    private DownloadRequest(URL url, String directory, String fileName, int policy, DownloadCallback listener, boolean resumable) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.policy = policy;
        this.listener = listener;
        this.resumable = resumable;
    }

    public static final class RequestBuilder {
        private URL url;
        /**
         * Public and never checked; it is passed as it is, possibly null, into the request and
         * later into createFile.
         */
        public String directory;
        String fileName;
        boolean resumable = true;
        private int policy = TaskPolicy.NEW_TASK.value;
        private DownloadCallback listener;

        RequestBuilder(URL url) {
            this.url = url;
        }

        final boolean hasUrl() {
            return url != null;
        }

        public final RequestBuilder setPolicy(TaskPolicy policy) {
            // A null policy falls back to NEW_TASK, so the stored value is always one of the
            // enum's ints.
            if (policy == null) this.policy = TaskPolicy.NEW_TASK.value;
            else this.policy = policy.value;
            return this;
        }

        public final DownloadRequest build() {
            return new DownloadRequest(url, directory, fileName, policy, listener, resumable);
        }

    }

}
