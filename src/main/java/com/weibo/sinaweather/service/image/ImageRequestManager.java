/*
 * Glide RequestManager whose builders are always ImageRequestBuilder and whose stored options are
 * always ImageRequestOptions, so the narrowed types survive chained calls.
 */
package com.weibo.sinaweather.service.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * 实现{@link RequestManager} API
 */
public final class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestTracker) {
        super(glide, lifecycle, requestTracker);
    }

    public final ImageRequestBuilder<Drawable> asDrawable() {
        // The cast relies on super.asDrawable() building its builder through as(), which is
        // overridden below.
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public final <T> RequestBuilder<T> as(Class<T> resourceClass) {
        // Every resource class, not just Drawable, gets an ImageRequestBuilder.
        return new ImageRequestBuilder<T>(this.glide, this, resourceClass);
    }

    @Override
    public final void setRequestOptions(RequestOptions options) {
        // Options of any other class are merged into a fresh ImageRequestOptions before being
        // stored.
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new ImageRequestOptions().applyOptions(options));
        }
    }
}
