/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the Weibo share SDK (the maker's own, not
 * fetched): the result of a share, errCode 0 success, 1 cancel, 2 failure.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
