/*
 * Mutable set of display properties for one swipe-menu entry: title text, size, color and style,
 * background, icon, typeface and layout size. width and height default to WRAP_CONTENT, and weight
 * defaults to 0.
 */
package com.weibo.sinaweather.ui.swrecycler;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public final class SwipeMenuItem {

    public int titleSize;
    int textStyle;
    public ColorStateList titleColor;

    public Drawable background;
    Drawable icon;
    public String title;
    Typeface typeface;
    public Context context;

    //布局使用
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    int weight = 0;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

}
