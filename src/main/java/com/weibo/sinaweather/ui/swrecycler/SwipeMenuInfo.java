/*
 * Collects the SwipeMenuItem entries for one SwipeMenuLayout. The list starts empty and position
 * starts at 0, so hasMenuItems is false until a creator adds an item.
 */
package com.weibo.sinaweather.ui.swrecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑菜单项，建议使用{@link SwipeMenuCreator#createMenu(SwipeMenuInfo)}
 * 来创建滑动菜单
 */
public final class SwipeMenuInfo {

    public List<SwipeMenuItem> menuItems;
    private SwipeMenuLayout layout;
    int position = 0;

    public SwipeMenuInfo(SwipeMenuLayout layout) {
        this.layout = layout;
        menuItems = new ArrayList<>(2);
    }

    public final boolean hasMenuItems() {
        return !this.menuItems.isEmpty();
    }
}
