/*
 * Gson target for the font request, holding the font file's URL.
 */
package com.weibo.sinaweather.data.entity;

/**
 * @description 字体
 */
public class FontEntity {

    /**
     * 字体文件地址
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
