/*
 * Totals the bytes under every directory from FileStorage.getAllDirs and emits that one Long, then
 * onComplete. It reports onError instead when external storage is not mounted. sizeOf walks each
 * tree recursively and counts only file lengths, so a missing or unreadable directory adds 0.
 * Disposal is checked only between top-level directories, never inside a walk.
 */
package com.weibo.sinaweather.service.cache;

import com.weibo.sinaweather.util.FileStorage;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * Description:统计缓存大小的计算器，注意缓存磁盘路径涉及到的东西
 */

public final class CacheSizeCalculator implements ObservableOnSubscribe<Long> {

    private ObservableEmitter emitter;

    @Override
    public final void subscribe(ObservableEmitter<Long> e) throws Exception {
        emitter = e;
        if (!FileStorage.isExternalStorageMounted()) {
            e.onError(new Exception("external storage not available"));
            return;
        }
        long size = 0;
        for (File dir : FileStorage.getAllDirs()) {
            // This is checked between directories. Once e.isDisposed() is true, the remaining directories
            // are skipped and no total is emitted.
            if (e.isDisposed()) {
                return;
            }
            size += sizeOf(dir);
        }
        e.onNext(size);
        e.onComplete();
    }

    /**
     * For example, a directory holding a 10-byte file and a subfolder with a 5-byte file gives 10
     * + 5 = 15; the directory entries themselves add nothing.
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
