/*
 * Holds one process-wide set of three executors: disk work runs one task at a time, in submission
 * order, on a single background thread; network work runs on a fixed pool of three threads; and
 * main-thread work is posted to the main Looper. getInstance builds the set lazily with
 * double-checked locking, and the private constructors wire the three executors in.
 */
package com.weibo.sinaweather.service.exec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
public class AppExecutors {

    private static AppExecutors instance;

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public final Executor diskIO;

    public final Executor networkIO;

    private final Executor mainThread;

    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread =  mainThread;
    }

    private AppExecutors() {
        // Three network threads means at most three network tasks run at once, and further ones
        // wait in the pool's queue.
        this(new SingleThreadExecutor(), Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    static final class SingleThreadExecutor implements Executor {
        private final Executor executor = Executors.newSingleThreadExecutor();

        public SingleThreadExecutor() {}

        @Override
        public final void execute(Runnable command) {
            executor.execute(command);
        }
    }

    static final class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        MainThreadExecutor() {}

        @Override
        public final void execute(Runnable command) {
            // Posting queues the command behind the main thread's current work, so it runs later
            // even when called on the main thread.
            handler.post(command);
        }
    }
}
