package com.weibo.sinaweather.data.model2;

/**
 * @description: 计数器
 */
public final class Counter {

    /**
     * 图片资源
     */
    public int imageRes;
}
