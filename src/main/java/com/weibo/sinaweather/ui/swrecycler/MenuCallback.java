package com.weibo.sinaweather.ui.swrecycler;

/**
 * 菜单控制，菜单项被点击时由{@link MenuTarget}带给使用者。
 */
public interface MenuCallback {

    /**
     * 平滑收起菜单。
     */
    void close();
}
