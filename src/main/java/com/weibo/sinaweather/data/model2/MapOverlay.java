package com.weibo.sinaweather.data.model2;

import android.net.Uri;

/**
 * 地图覆盖物
 */
public final class MapOverlay {

    /**
     * 覆盖物类型
     */
    public int type;

    /**
     * 排序
     */
    public int order;

    /**
     * 标签
     */
    public String label;

    /**
     * 数据标签
     */
    public String tag;

    /**
     * URL地址
     */
    public String url;

    /**
     * 标题
     */
    public String title;

    /**
     * 图片
     */
    public Uri imageUri;

    /**
     * 宽
     */
    public float width;

    /**
     * 高
     */
    public float height;

    /**
     * 是否可见
     */
    public boolean visible;

    /**
     * 透明度
     */
    public float alpha;

    /**
     * 缩放比例
     */
    public float[] scales;

    /**
     * 位置
     */
    public float[] positions;
}
