/*
 * Fixed pool of two threads with a queue of five, so it holds at most seven tasks at once. Beyond
 * that the rejection handler decides; the no-argument constructor uses ThreadPoolExecutor's
 * default handler, which throws.
 */
package com.weibo.sinaweather.service.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadExecutor extends ThreadPoolExecutor {

    DownloadExecutor() {
        super(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(5), new DownloadUtils.PriorityThreadFactory());
    }

    DownloadExecutor(RejectedExecutionHandler handler) {
        super(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(5), new DownloadUtils.PriorityThreadFactory(), handler);
    }

}
