package com.weibo.sinaweather.service.image;

import android.net.Uri;

import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * 子类化以适配{@link ImageRequestManager}扩展的API
 *
 * @param <T> type of result
 */
public final class ImageRequestBuilder<T> extends k<T> {

    /**
     * Routes through loadUri so that both entry points return this builder type. The cast throws
     * ClassCastException if the superclass returns another type.
     */
    @Override
    public final k a(Uri resourceUri) {
        return this.loadUri(resourceUri);
    }

    ImageRequestBuilder(e_2 glide, l requestManager, Class<T> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public final ImageRequestBuilder<T> loadUri(Uri uri) {
        return (ImageRequestBuilder<T>) super.a(uri);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (ImageRequestBuilder<T>) super.a();
    }
}
