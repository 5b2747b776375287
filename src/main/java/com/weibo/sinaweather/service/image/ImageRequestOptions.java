/*
 * RequestOptions subclass that narrows apply and clone to return ImageRequestOptions; apply goes
 * through applyOptions, whose cast expects super.apply to return this instance.
 */
package com.weibo.sinaweather.service.image;

import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions {
    @Override
    public final RequestOptions apply(RequestOptions other) {
        return this.applyOptions(other);
    }

    public final ImageRequestOptions applyOptions(RequestOptions other) {
        return (ImageRequestOptions) super.apply(other);
    }

    @Override
    public final ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }
}
