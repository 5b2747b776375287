package com.weibo.sinaweather.data.model2;

/**
 * @description: 页面位置
 */
public final class ListPosition extends NamedItem {

    /**
     * 分页游标
     */
    public String cursor;

    /**
     * 每页条目数
     */
    public int pageSize = Integer.MIN_VALUE;

    /**
     * 页码
     */
    public int pageIndex = Integer.MIN_VALUE;

    /**
     * 最大页数
     */
    public int total;
}
