/*
 * Retrofit GET on city/search with the caller's query map; the answer becomes a SearchCityEntity
 * listing the matches.
 */
package com.weibo.sinaweather.net.api;

import com.weibo.sinaweather.data.entity.city.SearchCityEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 按关键字搜索城市
 */
public interface SearchCityApi {
    @GET("city/search")
    Observable<SearchCityEntity> searchCity(@QueryMap Map<String, String> params);
}
