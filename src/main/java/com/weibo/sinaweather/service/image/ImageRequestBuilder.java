/*
 * Glide RequestBuilder subclass, created by ImageRequestManager.as, that narrows load(Uri) and
 * clone so chained calls keep this type.
 */
package com.weibo.sinaweather.service.image;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * 子类化以适配{@link ImageRequestManager}扩展的API
 *
 * @param <T> type of result
 */
public final class ImageRequestBuilder<T> extends RequestBuilder<T> {

    @Override
    public final RequestBuilder<T> load(Uri resourceUri) {
        // This is not recursion: loadUri calls RequestBuilder's own load and casts the result
        // back.
        return this.loadUri(resourceUri);
    }

    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<T> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public final ImageRequestBuilder<T> loadUri(Uri uri) {
        return (ImageRequestBuilder<T>) super.load(uri);
    }

    @Override
    public final ImageRequestBuilder<T> clone() {
        return (ImageRequestBuilder<T>) super.clone();
    }
}
