/*
 * Public string holder for a pubdate, a level and a type.
 */
package com.weibo.sinaweather.data.model2;

/**
 * @description：标签包装模型
 */
public final class Labels {

    public String pubdate;

    public String level;

    public String type;

    public Labels() {
    }
}
