package com.bumptech.glide;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.weibo.sinaweather.service.image.ImageRequestManager;

/**
 * What Glide's annotation processor writes beside GeneratedAppGlideModuleImpl: every request manager
 * Glide hands out (Glide.with) is an ImageRequestManager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        return new ImageRequestManager(glide, lifecycle, treeNode);
    }
}
