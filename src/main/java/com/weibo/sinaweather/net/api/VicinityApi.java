/*
 * Retrofit GET on the same api path as CityApi, so only the query map's entries tell the two
 * requests apart.
 */
package com.weibo.sinaweather.net.api;

import com.weibo.sinaweather.data.entity.weather.VicinityEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 定位地点的周边天气（method=VicinityApi）
 */
public interface VicinityApi {
    @GET("api")
    Observable<VicinityEntity> fetchVicinity(@QueryMap Map<String, String> params);
}
