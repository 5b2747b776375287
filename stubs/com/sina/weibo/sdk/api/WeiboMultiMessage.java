/*
 * Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage of the Weibo share SDK (the maker's own, not
 * fetched): the message a share request carries.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}
