/*
 * Retrofit weather request whose raw ResponseBody comes back unparsed, leaving decompression and
 * JSON parsing to the caller.
 */
package com.weibo.sinaweather.net.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 城市天气，响应体为 zlib 压缩的 JSON
 */
public interface CaptureApi {
    @GET("weather")
    Observable<ResponseBody> fetchWeather(@QueryMap Map<String, String> params);
}
