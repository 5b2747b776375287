package com.weibo.sinaweather.service.image;

import android.content.Context;

import com.bumptech.glide.f_2;
import com.weibo.sinaweather.util.FileStorage;

import java.io.File;

public final class ImageGlideModule extends com.bumptech.glide.e.a_2 {

    /**
     * The cache path is worked out each time this runs. When "bmp" cannot be obtained, the app
     * cache directory is used instead.
     */
    @Override
    public final void a(Context context, f_2 builder) {
        builder.g = new com.bumptech.glide.c.b.b.d(getDiskCacheDir(context));
    }

    // Falls back to the app cache directory when the "bmp" directory is unavailable
    private static String getDiskCacheDir(Context context) {
        File cacheDir = FileStorage.getOrCreateDir("bmp");
        return cacheDir != null ? cacheDir.getAbsolutePath() : context.getCacheDir().getPath();
    }

    @Override
    public final boolean c() {
        return false;
    }
}
