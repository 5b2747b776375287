package com.weibo.sinaweather.data.model2;

/**
 * @description: 计数器
 */
public final class Counter {

    /**
     * 计数
     */
    public int count;
}
