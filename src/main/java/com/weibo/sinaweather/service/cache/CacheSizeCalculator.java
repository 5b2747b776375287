package com.weibo.sinaweather.service.cache;

import com.weibo.sinaweather.util.FileStorage;

import io.a.g_2;
import io.a.h_2;

import java.io.File;

/**
 * Description:统计缓存大小的计算器，注意缓存磁盘路径涉及到的东西
 */

public final class CacheSizeCalculator implements h_2<Long> {

    private g_2 emitter;

    /**
     * Adds up the byte size of every directory that FileStorage.getAllDirs returns. It emits one
     * total and then completes. It fails instead when external storage is not mounted.
     */
    @Override
    public final void subscribe(g_2<Long> e) throws Exception {
        emitter = e;
        if (!FileStorage.isExternalStorageMounted()) {
            e.a(new Exception("external storage not available"));
            return;
        }
        File[] dirs = FileStorage.getAllDirs();
        long size = 0;
        for (File dir : dirs) {
            // This is checked between directories. Once e.b() is true, the remaining directories
            // are skipped and no total is emitted.
            if (e.b()) {
                return;
            }
            size += sizeOf(dir);
        }
        e.a(size);
        e.c();
    }

    /**
     * A null file counts as 0 and a plain file counts as its length. When listFiles returns null,
     * the directory counts as empty.
     */
    private long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long sum = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    sum += sizeOf(child);
                } else {
                    sum += child.length();
                }
            }
        }
        return sum;
    }

}
