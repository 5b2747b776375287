package com.weibo.sinaweather.data.model;

/**
 * @description 状态基类
 */
public class StateBase {
}
