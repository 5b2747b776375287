package com.weibo.sinaweather.service.image;

/**
 * The casts throw ClassCastException if a superclass call returns a different type.
 */
public final class ImageRequestOptions extends com.bumptech.glide.g.d {
    @Override
    public final com.bumptech.glide.g.d a(com.bumptech.glide.g.d other) {
        return this.applyOptions(other);
    }

    public final ImageRequestOptions applyOptions(com.bumptech.glide.g.d other) {
        return (ImageRequestOptions) super.a(other);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (ImageRequestOptions) super.a();
    }
}
