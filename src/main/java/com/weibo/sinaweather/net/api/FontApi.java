/*
 * Retrofit GET on font, sending the font name as the tag query parameter and parsing the answer
 * into FontEntity.
 */
package com.weibo.sinaweather.net.api;

import com.weibo.sinaweather.data.entity.FontEntity;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 按名称取字体文件地址
 */
public interface FontApi {
    @GET("font")
    Observable<FontEntity> getFont(@Query("tag") String tag);
}
