package com.weibo.sinaweather.ui.swrecycler;

/**
 * 侧滑菜单工厂是用于生成左/右侧滑菜单的地方，使用侧滑菜单，必须实现它。
 */
public interface SwipeMenuCreator {

    /**
     * 创建左右滑菜单项。
     *
     * @param menu menu对象拥有的{@link SwipeMenuItem}，默认没有。
     */
    void createMenu(SwipeMenuInfo menu);
}
