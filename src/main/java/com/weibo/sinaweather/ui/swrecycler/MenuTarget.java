/*
 * Immutable record pairing a MenuCallback with the index and direction of the menu item it was
 * made for.
 */
package com.weibo.sinaweather.ui.swrecycler;

public final class MenuTarget {

    public final MenuCallback callback;
    private final int direction;
    private final int index;

    public MenuTarget(MenuCallback callback, int index, int direction) {
        this.callback = callback;
        this.index = index;
        this.direction = direction;
    }
}
