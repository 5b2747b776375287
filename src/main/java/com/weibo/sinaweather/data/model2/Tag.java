/*
 * Holds a title that can be read directly and a private subtitle that only the constructor sets.
 */
package com.weibo.sinaweather.data.model2;

/**
 * @description：标签
 */
public final class Tag {

    /**
     * 标题
     */
    public String title;

    /**
     * 副标题
     */
    private String subtitle;

    public Tag(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
