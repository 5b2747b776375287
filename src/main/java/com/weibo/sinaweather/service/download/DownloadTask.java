/*
 * One download job, run either through download on the caller's thread or as a Runnable on the
 * executor; run also reports start, cancel, completion or removal to the dispatcher's handler.
 * download applies the request policy and reuses or creates a temp file. transfer then opens the
 * connection with the temp file's length, copies the stream into that file and renames it to the
 * final name. The volatile aborted flag, set from the dispatcher thread, is polled between reads
 * and after the copy, so a cancelled task returns null instead of a file.
 */
package com.weibo.sinaweather.service.download;

import android.text.TextUtils;

import com.weibo.sinaweather.util.FileStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class DownloadTask implements Runnable {

    private final DownloadDispatcher dispatcher;
    private final Connector connector;
    private final DownloadRequest request;
    // 任务的唯一键，来自请求
    final String tag;
    // 在当前队列中作为唯一的任务标识符
    final int taskId;
    /**
     * Written on the dispatcher thread and read on the download thread, which is why it is
     * volatile.
     */
    volatile boolean aborted = false;
    /**
     * Copied from the request; tryReuse may overwrite it when a later request has the same key.
     */
    boolean resumable;
    private long downloaded = 0;
    /**
     * Bytes per second over the last reporting window, computed in transfer.
     */
    private float speed = 0;
    private long totalLength = 0;
    private File file;
    private String fileName;

    DownloadTask(DownloadDispatcher dispatcher, DownloadRequest request, Connector connector) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.taskId = request.id;
        this.tag = request.key;
        this.connector = connector;
        this.resumable = request.resumable;
    }

    @Override
    public void run() {
        try {
            // 4: 任务开始
            dispatcher.handler.sendMessage(dispatcher.handler.obtainMessage(4, this));
            file = download();
            // A null file with aborted set counts as a cancel; any other null result, such as no
            // response, an empty response or no temp file, leads to removal without completion.
            if (file == null) {
                if (aborted) {
                    // 6: 任务取消
                    dispatcher.handler.sendMessage(dispatcher.handler.obtainMessage(6, this));
                } else {
                    dispatcher.removeTask(this);
                }
            } else {
                // 7: 任务完成
                dispatcher.handler.sendMessage(dispatcher.handler.obtainMessage(7, this));
            }
        } catch (DownloadException e) {
            // A failure ends like an unaborted null result: the task is removed and no completion
            // message is sent.
            dispatcher.removeTask(this);
        }
    }

    /**
     * NEW_TASK deletes earlier partial data before the temp file is looked up, so the download
     * starts again from byte 0.
     */
    public File download() throws DownloadException {
        // 任务的策略会贯穿task的执行
        if (request.policy == TaskPolicy.NEW_TASK.value) {
            // 直接删除临时文件
            DownloadUtils.deleteFile(request);

        } else if (request.policy == TaskPolicy.EXISTS_ABORT.value) {
            // EXISTS_ABORT returns a file already present in "Downloads" without any network
            // access; with no file name, or no such file, it goes on like RESUME_TASK and reuses
            // the temp file.
            if (!TextUtils.isEmpty(request.fileName)) {
                File file = new File(FileStorage.getOrCreateDir("Downloads"), request.fileName);
                if (file.exists()) {
                    return file;
                }
            }
        }
        // 获取临时文件，如果不存在则返回null
        File tempFile = DownloadUtils.getExistingTempFile(request);
        if (tempFile == null) {
            tempFile = DownloadUtils.createTempFile(request);
        }
        return transfer(request, tempFile);
    }

    // 传输过程，是一个耗时的操作
    private File transfer(DownloadRequest request, File tempFile) throws DownloadException {
        if (tempFile == null) {
            return null;
        }
        if (aborted) {
            return null;
        }
        final Connector.StreamResponse response;
        // The temp file's current length tells the connector how much is already stored, 0 for a
        // fresh file; the retry count is 0 and there is no source URL.
        response = connector.open(request.url, 0, null, request.policy, tempFile.length());
        // A response length of 0 or less ends the task with null rather than an exception.
        if (response == null || response.length <= 0) {
            return null;
        }
        if (response.stream == null) {
            return null;
        }
        FileOutputStream outputStream = null;
        try {
            fileName = response.fileName;
            totalLength = response.totalLength;
            InputStream inputStream = new BufferedInputStream(response.stream);
            // 当两者相等时，说明是全部下载的响应，需要清空文件
            boolean append = response.length != response.totalLength;
            // For example, with 400 bytes stored, a reply of length 600 and total 1000 appends and
            // starts downloaded at 400, while a reply of length 1000 and total 1000 overwrites
            // from 0.
            outputStream = new FileOutputStream(tempFile, append);
            downloaded = append ? tempFile.length() : 0;
            int bytesReadCountOneSec = 0;
            long diffTime = System.currentTimeMillis();
            byte[] bytes = new byte[2048];
            int bytesRead;
            while (!aborted) {
                if ((bytesRead = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, bytesRead);
                    outputStream.flush();
                    downloaded += bytesRead;
                    bytesReadCountOneSec += bytesRead;
                    // 每秒最多报告一次进度
                    long elapsed = System.currentTimeMillis() - diffTime;
                    if (elapsed > 1000) {
                        // For example, 300000 bytes read over 1500 ms gives 300000 / 1500 * 1000 =
                        // 200000 bytes per second; the counters then restart for the next window.
                        speed = (float) bytesReadCountOneSec / elapsed * 1000;
                        // 5: 进度更新
                        dispatcher.handler.sendMessage(dispatcher.handler.obtainMessage(5, this));
                        bytesReadCountOneSec = 0;
                        diffTime = System.currentTimeMillis();
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            throw new DownloadException(e.getMessage(), 204);
        } finally {
            // Both streams are closed on every path, including IOException and abort, before the
            // result is decided.
            DownloadUtils.closeQuietly(response.stream);
            DownloadUtils.closeQuietly(outputStream);
        }
        // An aborted copy leaves the partial temp file in place, where a later RESUME_TASK request
        // can continue it.
        if (aborted) {
            return null;
        }
        // The request's file name is used first; the name from the response is used only when the
        // request has none.
        File file = DownloadUtils.createFile(request.directory, TextUtils.isEmpty(request.fileName) ? response.fileName : request.fileName);
        if (tempFile == null) {
            throw new DownloadException("rename file fail", 205);
        }
        // renameTo returns false instead of throwing, so a failed move is turned into code 205
        // here and the temp file stays where it is.
        if (tempFile.renameTo(file)) {
            return file;
        }
        throw new DownloadException("rename file fail", 205);
    }

}
