/*
 * Holds the per-direction rules a swipe row asks of its menu: whether it may open at a scroll
 * offset, how open and close scrolls start on an OverScroller, how a requested offset turns into a
 * State, and whether a release should fling.
 */
package com.weibo.sinaweather.ui.swrecycler;

import android.view.View;
import android.widget.OverScroller;

/**
 * 侧滑菜单的滑动规则：view是菜单视图，direction是菜单所在的方向。
 */
abstract class SwipeBehavior {

    final int direction;
    final View view;
    final State state = new State();

    SwipeBehavior(int direction, View view) {
        this.direction = direction;
        this.view = view;
    }

    public abstract boolean canOpen(int scrollX);

    public abstract void startOpen(OverScroller scroller, int startX, int duration);

    public abstract void startClose(OverScroller scroller, int startX, int duration);

    public abstract State computeState(int offset, int direction);

    public abstract boolean shouldFling(int offset, float velocityX);

    static final class State {
        int offset;
        int direction;
        boolean closed;
    }
}
