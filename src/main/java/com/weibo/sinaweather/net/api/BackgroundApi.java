/*
 * Retrofit declaration of the background request, emitting one parsed BackgroundEntity per
 * subscription.
 */
package com.weibo.sinaweather.net.api;

import com.weibo.sinaweather.data.entity.BackgroundEntity;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * 首页背景图
 */
public interface BackgroundApi {
    @GET("background")
    Observable<BackgroundEntity> getBackground();
}
