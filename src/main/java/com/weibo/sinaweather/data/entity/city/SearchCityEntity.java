/*
 * Gson target for city search; data holds one ResultItemEntity per matching city.
 */
package com.weibo.sinaweather.data.entity.city;

import java.util.List;

/**
 * @description 城市搜索结果
 */
public class SearchCityEntity {

    /**
     * 匹配的城市
     */
    private List<ResultItemEntity> data;

    public List<ResultItemEntity> getData() {
        return data;
    }
}
