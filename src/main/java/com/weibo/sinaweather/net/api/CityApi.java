/*
 * Retrofit GET on the api path; the query map supplies every parameter, method included, and the
 * body becomes a CityEntity.
 */
package com.weibo.sinaweather.net.api;

import com.weibo.sinaweather.data.entity.city.CityEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 按坐标查找最近的城市（method=GeoApi.nearestCity）
 */
public interface CityApi {
    @GET("api")
    Observable<CityEntity> fetchNearestCity(@QueryMap Map<String, String> params);
}
