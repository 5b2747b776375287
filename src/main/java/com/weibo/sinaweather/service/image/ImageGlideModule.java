/*
 * Configures Glide app-wide: the disk LRU cache, at Glide's default size, lives in FileStorage's
 * "bmp" directory, or in the app cache directory when FileStorage returns null.
 */
package com.weibo.sinaweather.service.image;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.weibo.sinaweather.util.FileStorage;

import java.io.File;

@GlideModule
public final class ImageGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskLruCacheFactory(getDiskCacheDir(context), DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    // Falls back to the app cache directory when the "bmp" directory is unavailable
    private static String getDiskCacheDir(Context context) {
        File cacheDir = FileStorage.getOrCreateDir("bmp");
        return cacheDir != null ? cacheDir.getAbsolutePath() : context.getCacheDir().getPath();
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older-style modules, so only
        // this annotated module configures it.
        return false;
    }
}
