/*
 * Coordinates download tasks along two paths. download runs a request directly on the caller's
 * thread. handler runs on its own "Downloader-Dispatcher" HandlerThread and handles numbered
 * messages: submit to the executor (1), abort by task id (2), abort the first-inserted task (3),
 * and the start (4), progress (5), cancel (6), completion (7) and removal (8) messages sent by
 * DownloadTask. Both paths share the tasks and callbacks maps, keyed by request key, so a request
 * whose key is already present is reused instead of starting a second task.
 */
package com.weibo.sinaweather.service.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Description:负责管理对外连接（请求资源），以及检测资源的读取情况
 */

final class DownloadDispatcher {

    final ExecutorService executor;
    /**
     * Keyed by DownloadRequest.key; an entry is added when a task is created and removed by
     * messages 6, 7 and 8, or when download returns normally.
     */
    final Map<String, DownloadTask> tasks;
    final Map<String, DownloadCallback> callbacks;
    final Connector connector;
    final Handler handler;
    private final DispatcherThread thread = new DispatcherThread();
    private final Handler callbackHandler;


    DownloadDispatcher(ExecutorService executor, Handler callbackHandler, Connector connector) {
        // The thread must be started first, because getLooper returns null for a HandlerThread
        // that has not been started.
        thread.start();
        TickHandler statsHandler = new TickHandler(thread.getLooper());
        statsHandler.sendMessageDelayed(statsHandler.obtainMessage(), 1000);
        this.executor = executor;
        // use a linked hash map to keep task order; synchronized, as download() changes both maps
        // on its calling thread
        tasks = Collections.synchronizedMap(new LinkedHashMap<>());
        callbacks = Collections.synchronizedMap(new LinkedHashMap<>());
        handler = new DispatcherHandler(thread.getLooper(), this);
        this.connector = connector;
        this.callbackHandler = callbackHandler;
    }

    /**
     * Posts the removal instead of removing directly, so the maps change on the dispatcher thread
     * in order with the other messages.
     */
    final void removeTask(DownloadTask task) {
        // 8: 移除任务
        handler.sendMessage(handler.obtainMessage(8, task));
    }

    /**
     * Returns true when a task with the same key exists, and then no new task should be made. For
     * any policy other than NEW_TASK, the existing task takes the new request's resumable flag and
     * the new listener replaces the old one.
     */
    final boolean tryReuse(DownloadRequest request) {
        DownloadTask task = tasks.get(request.key);
        if (task != null) {
            if (request.policy == TaskPolicy.NEW_TASK.value) {
                if (request.listener != null) {
                    int priority = Downloader.PRIORITY_LOW;
                }
            } else {
                task.resumable = request.resumable;
                callbacks.put(request.key, request.listener);
            }
            return true;
        }
        return false;
    }

    final File download(DownloadRequest request) {
        // A reused key returns null at once, so a synchronous caller gets no file while the same
        // target is already being downloaded.
        if (tryReuse(request)) {
            return null;
        }
        // This task runs on the calling thread, not on the executor; it is put into tasks first,
        // so abort messages can find it during the download.
        DownloadTask task = new DownloadTask(this, request, connector);
        try {
            if (request.listener != null) {
                callbacks.put(request.key, request.listener);
            }
            tasks.put(request.key, task);
            File file = task.download();
            // Only a normal return removes the entry here; the catch returns null without touching
            // either map.
            tasks.remove(request.key);
            return file;
        } catch (Exception e) {
            // 错误被捕获，返回null
            return null;
        }
    }

    static final class DispatcherThread extends HandlerThread {

        DispatcherThread() {
            // 后台线程优先级
            super("Downloader-Dispatcher", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    static final class DispatcherHandler extends Handler {

        private final DownloadDispatcher dispatcher;

        private DispatcherHandler(Looper looper, DownloadDispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(final Message msg) {
            // All cases run on the Downloader-Dispatcher thread, so these map changes are
            // serialized with one another; the iterations hold the map's lock against download().
            switch (msg.what) {
                case 1: {
                    // 提交任务，获取调度队列的数据
                    DownloadRequest request = (DownloadRequest) msg.obj;
                    // 先尝试重用
                    if (dispatcher.tryReuse(request)) {
                        return;
                    }
                    // After the executor is shut down, the request is dropped and no entries are
                    // added. With SilentRejectionHandler, a full queue also drops the task without
                    // an exception, yet the entries below are still recorded.
                    if (!dispatcher.executor.isShutdown()) {
                        DownloadTask task = new DownloadTask(dispatcher, request, dispatcher.connector);
                        // Submitted before the maps are updated; the task's messages come back to
                        // this same thread and are handled only after this case returns, so the
                        // entries are in place by then.
                        dispatcher.executor.submit(task);
                        if (request.listener != null) {
                            // 用于在后续任务结束的时候进行回调
                            dispatcher.callbacks.put(request.key, request.listener);
                        }
                        dispatcher.tasks.put(request.key, task);
                    }
                    return;
                }
                case 2: {
                    // 清除一个正在下载中的任务，或者正在排队等待的任务
                    final int taskId = (int) msg.obj;
                    synchronized (dispatcher.tasks) {
                        for (Map.Entry<String, DownloadTask> entry : dispatcher.tasks.entrySet()) {
                            // Only the first matching task is flagged; DownloadTask checks aborted
                            // between reads and then returns null.
                            if (entry.getValue().taskId == taskId) {
                                entry.getValue().aborted = true;
                                break;
                            }
                        }
                    }
                    return;
                }
                case 3: {
                    synchronized (dispatcher.tasks) {
                        Iterator<Map.Entry<String, DownloadTask>> iterator = dispatcher.tasks.entrySet().iterator();
                        // Only the first entry in insertion order is flagged, which is the oldest
                        // task still tracked; an empty map changes nothing.
                        if (iterator.hasNext()) {
                            iterator.next().getValue().aborted = true;
                        }
                    }
                    return;
                }
                // 任务开始，进度，成功或取消 的回调，注意这几个回调都是在分发线程执行
                case 4: {
                    final DownloadTask task = (DownloadTask) msg.obj;
                    // Callbacks are looked up by task.tag, which equals the request key they were
                    // stored under.
                    DownloadCallback callback = dispatcher.callbacks.get(task.tag);
                    if (callback != null) {
                        dispatcher.callbacks.get(task.tag);
                    }
                    break;
                }
                case 5: {
                    final DownloadTask task = (DownloadTask) msg.obj;
                    DownloadCallback callback = dispatcher.callbacks.get(task.tag);
                    if (callback != null) {
                        dispatcher.callbacks.get(task.tag);
                    }
                    break;
                }
                case 7: {
                    final DownloadTask task = (DownloadTask) msg.obj;
                    DownloadCallback callback = dispatcher.callbacks.get(task.tag);
                    if (callback != null) {
                        dispatcher.callbacks.get(task.tag);
                    }
                    // Completion clears both entries, so a later request with the same key starts
                    // a new task instead of being reused.
                    dispatcher.callbacks.remove(task.tag);
                    dispatcher.tasks.remove(task.tag);
                    break;
                }
                case 6: {
                    final DownloadTask task = (DownloadTask) msg.obj;
                    task.aborted = true;
                    DownloadCallback callback = dispatcher.callbacks.get(task.tag);
                    if (callback != null) {
                        dispatcher.callbacks.get(task.tag);
                    }
                    // Cancel clears the same two entries as completion and removal.
                    dispatcher.callbacks.remove(task.tag);
                    dispatcher.tasks.remove(task.tag);
                    break;
                }
                case 8: {
                    final DownloadTask task = (DownloadTask) msg.obj;
                    DownloadCallback fetchCallback = dispatcher.callbacks.get(task.tag);
                    if (fetchCallback != null && dispatcher.callbacks.get(task.tag) != null) {
                        int priority = Downloader.PRIORITY_HIGH;
                    }
                    dispatcher.callbacks.remove(task.tag);
                    dispatcher.tasks.remove(task.tag);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
