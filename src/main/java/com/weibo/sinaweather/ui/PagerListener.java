package com.weibo.sinaweather.ui;

import android.support.v4.view.ViewPager;

public interface PagerListener extends ViewPager.e {}
