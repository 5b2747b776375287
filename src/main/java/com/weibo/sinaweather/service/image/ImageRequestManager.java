package com.weibo.sinaweather.service.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.d.h;
import com.bumptech.glide.d.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * 实现{@link l} API
 */
public final class ImageRequestManager extends l {
    public ImageRequestManager(e_2 glide, h lifecycle, m requestTracker) {
        super(glide, lifecycle, requestTracker);
    }

    public final ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.f();
    }

    /**
     * Every builder created here is an ImageRequestBuilder bound to this manager, whatever
     * resource class is asked for.
     */
    @Override
    public final <T> k<T> a(Class<T> resourceClass) {
        return new ImageRequestBuilder<T>(this.a, this, resourceClass);
    }

    /**
     * Options that are not already an ImageRequestOptions are applied onto a new one, so the
     * superclass only ever receives that type.
     */
    @Override
    public final void a(com.bumptech.glide.g.d options) {
        if (options instanceof ImageRequestOptions) {
            super.a(options);
        } else {
            super.a(new ImageRequestOptions().applyOptions(options));
        }
    }
}
