package com.weibo.sinaweather.data.model2;

/**
 * @description: 条目
 */
public class NamedItem {

    /**
     * 标题
     */
    public String name;

    /**
     * 描述
     */
    public String description;

    /**
     * 是否为选中状态
     */
    public boolean selected;

    /**
     * name and description start null and selected starts false.
     */
    public NamedItem() {
    }

    /**
     * Leaves selected at false.
     */
    public NamedItem(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
