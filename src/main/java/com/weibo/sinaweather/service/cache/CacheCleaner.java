/*
 * Deletes cached files as an RxJava ObservableOnSubscribe. subscribe reports onError when the
 * context is null or external storage is not mounted. Otherwise it clears Glide's disk cache and
 * deletes the contents of every directory from FileStorage.getAllDirs. The emitter is stored in a
 * field so the recursive walk can stop once the subscriber disposes. No File item is ever emitted:
 * the stream ends with onComplete or an error.
 */
package com.weibo.sinaweather.service.cache;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.weibo.sinaweather.util.FileStorage;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * Description:删除缓存的计算器
 */

public final class CacheCleaner implements ObservableOnSubscribe<File> {

    private Context context;
    /**
     * Set at the start of subscribe, so deleteRecursively may only run after subscribe has stored
     * it.
     */
    private ObservableEmitter emitter;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    @Override
    public final void subscribe(ObservableEmitter<File> e) throws Exception {
        emitter = e;
        if (context == null) {
            e.onError(new Exception("null context"));
            return;
        }
        if (!FileStorage.isExternalStorageMounted()) {
            e.onError(new Exception("external storage not available"));
            return;
        }
        // 清除Glide的磁盘缓存（需要在后台线程）
        Glide.get(context).clearDiskCache();

        // Each listed directory is deleted as well as emptied, because deleteRecursively ends with
        // file.delete on the directory itself.
        for (File dir : FileStorage.getAllDirs()) {
            deleteRecursively(dir);
        }
        e.onComplete();
    }

    /**
     * remove all files recursively in a file directory or remove a simple file
     */
    private void deleteRecursively(File file) {
        // Checked on entry and again before each child, so after disposal at most the current file
        // is deleted.
        if (emitter.isDisposed()) {
            return;
        }
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        // listFiles returns null on an I/O error or for a path that is not a directory; that path
        // is then left in place.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (emitter.isDisposed()) {
                return;
            }
            if (child.isDirectory()) {
                deleteRecursively(child);
            } else {
                child.delete();
            }
        }
        // Runs only after the children are removed, because File.delete can only remove an empty
        // directory.
        file.delete();
    }

}
