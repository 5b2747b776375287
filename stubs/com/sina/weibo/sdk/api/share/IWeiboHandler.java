/*
 * Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler of the Weibo share SDK (the maker's own, not
 * fetched): the callback that receives a share result.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
