/*
 * Builds the query map for a city weather request: the city code plus the common parameters
 * RequestUtils adds.
 */
package com.weibo.sinaweather.net.params;

import com.weibo.sinaweather.util.RequestUtils;

import java.util.HashMap;

/**
 * 城市天气请求参数
 */
public final class CityParams {

    public static HashMap<String, String> buildCityParams(String cityCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("city_code", cityCode);
        RequestUtils.addCommonParams(map, 3);
        return map;
    }
}
