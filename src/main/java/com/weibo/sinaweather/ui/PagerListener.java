/*
 * Page-change listener whose scroll callbacks default to no-ops, so implementers need only
 * override onPageSelected.
 */
package com.weibo.sinaweather.ui;

import android.support.v4.view.ViewPager;

public interface PagerListener extends ViewPager.OnPageChangeListener {

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    default void onPageScrollStateChanged(int state) {
    }
}
