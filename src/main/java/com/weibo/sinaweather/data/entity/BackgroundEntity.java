/*
 * Gson target for the background request: the JSON fills these private fields by reflection, with
 * SerializedName mapping the snake_case keys, and the getters only read them back. No code here
 * sets a field after parsing, and a key missing from the JSON leaves its field null, 0 or 0.0.
 */
package com.weibo.sinaweather.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @description 背景图及其文字
 */
public class BackgroundEntity {

    /**
     * 类型
     */
    private int type;

    /**
     * 链接
     */
    @SerializedName("link_url")
    private String linkUrl;

    /**
     * 横向位置
     */
    private float[] px;

    /**
     * 纵向位置
     */
    private float[] py;

    /**
     * 边距
     */
    private float padding;

    /**
     * 正文
     */
    private String content;

    /**
     * 出处
     */
    private String reference;

    /**
     * 字体文件名
     */
    @SerializedName("font_type")
    private String fontType;

    /**
     * 正文字号
     */
    @SerializedName("content_font_size")
    private float contentFontSize;

    /**
     * 出处字号
     */
    @SerializedName("reference_font_size")
    private float referenceFontSize;

    /**
     * 图片地址
     */
    private String url;

    public int getType() {
        return type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Returns the parsed array itself, so a caller's writes change this entity; null when the JSON
     * has no px.
     */
    public float[] getPx() {
        return px;
    }

    /**
     * Same as getPx: the held array, or null when py is absent.
     */
    public float[] getPy() {
        return py;
    }

    public float getPadding() {
        return padding;
    }

    public String getContent() {
        return content;
    }

    public String getReference() {
        return reference;
    }

    public String getFontType() {
        return fontType;
    }

    public float getContentFontSize() {
        return contentFontSize;
    }

    public float getReferenceFontSize() {
        return referenceFontSize;
    }

    public String getUrl() {
        return url;
    }
}
