package com.weibo.sinaweather.data.entity.city;

import com.google.gson.annotations.SerializedName;

/**
 * @description 城市搜索结果条目
 */
public class ResultItemEntity {

    /**
     * 显示文字，匹配部分用 [ ] 标出
     */
    public String text;

    /**
     * 城市编码
     */
    @SerializedName("new_city_code")
    public String newCityCode;

    /**
     * 城市名称
     */
    @SerializedName("city_name")
    public String cityName;

    /**
     * 是否国外城市
     */
    @SerializedName("is_foreign")
    public boolean isForeign;

    /**
     * 是否景点
     */
    @SerializedName("is_scenic")
    public boolean isScenic;
}
