/*
 * Stand-in for com.sina.weibo.sdk.api.ImageObject of the Weibo share SDK (the maker's own, not fetched):
 * the image part of a share message, given as a local file path.
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
