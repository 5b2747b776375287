/*
 * UI model for one city search result; the city code and name go to NamedItem, the rest stays
 * here.
 */
package com.weibo.sinaweather.data.model2;

/**
 * @description: 城市搜索结果
 */
public final class SearchCityItem extends NamedItem {

    /**
     * 带 [ ] 标记的显示文字
     */
    public String highlightedName;

    /**
     * 是否国外城市
     */
    public boolean isForeign;

    /**
     * 是否景点
     */
    public boolean isScenic;

    public SearchCityItem(String text, String cityCode, String cityName, boolean isForeign, boolean isScenic) {
        super(cityCode, cityName);
        // The display text is kept as given, [ ] markers included.
        this.highlightedName = text;
        this.isForeign = isForeign;
        this.isScenic = isScenic;
    }
}
