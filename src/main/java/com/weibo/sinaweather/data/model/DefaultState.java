package com.weibo.sinaweather.data.model;

/**
 * @description 默认状态
 */
final public class DefaultState extends StateBase {

}
