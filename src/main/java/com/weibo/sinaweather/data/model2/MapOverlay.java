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
     * 正文
     */
    public String content;

    /**
     * 出处
     */
    public String reference;

    /**
     * 字体文件名
     */
    public String fontType;

    /**
     * 链接
     */
    public String linkUrl;

    /**
     * 图片
     */
    public Uri imageUri;

    /**
     * 正文字号
     */
    public float contentFontSize;

    /**
     * 出处字号
     */
    public float referenceFontSize;

    /**
     * 是否可见
     */
    public boolean visible;

    /**
     * 边距
     */
    public float padding;

    /**
     * 纵向位置
     */
    public float[] py;

    /**
     * 横向位置
     */
    public float[] positions;
}
