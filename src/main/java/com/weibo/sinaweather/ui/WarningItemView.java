/*
 * A single warning badge: a coloured dot followed by the warning type and 预警. bind fills both from
 * a Labels entry, and parseLevelColor picks the dot colour from the level text.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.Labels;
import com.weibo.sinaweather.ui.base.DotView;

public final class WarningItemView extends LinearLayout {
    private DotView levelIcon;
    private TextView typeView;

    /**
     * Private, so every instance comes from the one-argument constructor, with null attributes and
     * zero style values.
     */
    private WarningItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackground(getContext().getDrawable(R.drawable.warnning_item_background));
        LayoutInflater.from(context).inflate(R.layout.warning_item_view_layout, this, true);
        levelIcon = (DotView) findViewById(R.id.warning_level_icon);
        typeView = (TextView) findViewById(R.id.warning_type);
    }

    public WarningItemView(Context context) {
        this(context, null, 0, 0);
    }

    public final void bind(Labels labels) {
        this.levelIcon.setDotColor(parseLevelColor(labels.level));
        this.typeView.setText(labels.type + "预警");
    }

    /**
     * The first of 蓝, 黄, 橙, 红 or 白 found anywhere in the level text decides the colour, checked in
     * that order. Example: 橙色 matches 橙 and gets the orange value; text with none of them gets the
     * same value as 白.
     */
    private static int parseLevelColor(String level) {
        int color;
        if (level.contains("蓝")) {
            color = Color.parseColor("#449cff");
        } else if (level.contains("黄")) {
            color = Color.parseColor("#f5d534");
        } else if (level.contains("橙")) {
            color = Color.parseColor("#ff7c30");
        } else if (level.contains("红")) {
            color = Color.parseColor("#ff5b44");
        } else if (level.contains("白")) {
            color = Color.parseColor("#e9e9e9");
        } else {
            color = Color.parseColor("#e9e9e9");
        }

        return color;
    }
}
