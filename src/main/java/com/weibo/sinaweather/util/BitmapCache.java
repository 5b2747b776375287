/*
 * Process-wide singleton holding an in-memory LRU bitmap cache capped at an eighth of the maximum
 * heap, measured in KB. get only reads; entries are added through the public memoryCache field.
 * The static saveBitmap writes a bitmap as a JPEG into the share directory that FileStorage
 * provides, returning the new file or null.
 */
package com.weibo.sinaweather.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapCache {
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BitmapCache instance = null;

    /*
     * 图片缓存，条目大小以 KB 计算，上限为可用内存的八分之一
     */
    public LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected final int sizeOf(String key, Bitmap bitmap) {
            // Sizes are counted in KB to match the capacity unit. For example, a 1080x1920
            // ARGB_8888 bitmap is 8,294,400 bytes and counts 8100 toward a 256 MB heap's 32768 KB
            // budget. Integer division makes a bitmap under 1 KB count as 0.
            return bitmap.getByteCount() / 1024;
        }
    };

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public final Bitmap get(String key) {
        return this.memoryCache.get(key);
    }

    /**
     * Returns null for a null or recycled bitmap, when the share directory cannot be obtained, or
     * when the file cannot be written.
     */
    public static File saveBitmap(Bitmap b) {
        File f = null;
        OutputStream fout = null;
        if (b != null && !b.isRecycled()) {
            try {
                File dirFile = FileStorage.getOrCreateDir(FileStorage.DIR_SHARE);
                if (dirFile != null) {
                    // The millisecond timestamp in the name keeps files from saves made at
                    // different times apart.
                    f = new File(dirFile, "tmp" + System.currentTimeMillis() + ".jpg");
                }
                if (f != null) {
                    fout = new BufferedOutputStream(new FileOutputStream(f));
                    // The JPEG is written at quality 90, and flush pushes the buffered bytes to
                    // the file before the finally block closes it.
                    b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Resetting f makes any write failure return null instead of the file.
                f = null;
            } catch (IOException e) {
                e.printStackTrace();
                f = null;
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return f;
    }
}
