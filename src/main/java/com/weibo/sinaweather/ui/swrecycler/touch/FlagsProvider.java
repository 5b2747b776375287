/*
 * Supplies the drag and swipe flags SwipeCallback uses instead of its defaults.
 */
package com.weibo.sinaweather.ui.swrecycler.touch;

public interface FlagsProvider {

    int getDragFlags();

    int getSwipeFlags();
}
