/*
 * Rejection policy that ignores refused tasks, so a full DownloadExecutor drops a submission
 * without throwing and without telling anyone.
 */
package com.weibo.sinaweather.service.download;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class SilentRejectionHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // 被拒绝的任务直接丢弃
    }
}
