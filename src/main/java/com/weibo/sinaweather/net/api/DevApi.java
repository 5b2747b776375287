/*
 * Retrofit form POST to push/bind: each map entry goes as a url-encoded field; the raw response
 * comes back.
 */
package com.weibo.sinaweather.net.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 推送客户端绑定
 */
public interface DevApi {
    @FormUrlEncoded
    @POST("push/bind")
    Observable<ResponseBody> bindPushClient(@FieldMap Map<String, String> params);
}
