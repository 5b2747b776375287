package com.weibo.sinaweather.data.model2;

/**
 * @description：标签包装模型
 */
public final class Labels {

    public String first;

    public String second;

    public String third;

    /**
     * All three labels start null until a caller sets them.
     */
    public Labels() {
    }
}
