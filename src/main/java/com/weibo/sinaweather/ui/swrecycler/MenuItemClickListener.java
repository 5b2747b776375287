package com.weibo.sinaweather.ui.swrecycler;

/**
 * Receives taps on swipe menu entries, and handling is left to the implementer.
 */
public interface MenuItemClickListener {

    /**
     * 当菜单项被点击时，返回对应的targe和position由用户自行处理。
     *
     * @param target   内含callback和与position对应的direction两个信息
     * @param position recyclerView中的position
     */
    void onMenuItemClick(MenuTarget target, int position);
}
