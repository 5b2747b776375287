/*
 * Defines the swipe geometry for a menu opened by swiping from left to right, passing direction -1
 * to SwipeBehavior, so scroll offsets run from 0 up to the host view's width.
 */
package com.weibo.sinaweather.ui.swrecycler;

import android.view.View;
import android.widget.OverScroller;

/**
 * 从左向右滑
 */
final class LeftSwipeBehavior extends SwipeBehavior {

    public LeftSwipeBehavior(View host) {
        super(-1, host);
    }

    public final boolean canOpen(int target) {
        // With direction -1 the bound equals the width, so opening is allowed only when target is
        // at least the width, and never while the view has zero width.
        return target >= -view.getWidth() * direction
                && -view.getWidth() * direction != 0;
    }

    public final boolean canClose(int scrollX) {
        return scrollX > -view.getWidth() * direction;
    }

    @Override
    public final void startOpen(OverScroller scroller, int startX, int duration) {
        // Scrolls from the absolute start offset to the full width; with width 300 and startX -120
        // it moves 180, from 120 to 300.
        scroller.startScroll(Math.abs(startX), 0,
                view.getWidth() - Math.abs(startX), 0, duration);
    }

    @Override
    public final void startClose(OverScroller scroller, int startX, int duration) {
        // Always ends at 0, because startX 120 and startX -120 both scroll from -120 by 120.
        scroller.startScroll(-Math.abs(startX), 0, Math.abs(startX), 0, duration);
    }

    @Override
    public final State computeState(int offset, int direction) {
        state.offset = offset;
        state.direction = direction;
        state.closed = false;
        // closed is judged on the raw offset before clamping, so an offset of -5 gives closed
        // false and a clamped offset of 0.
        if (state.offset == 0) {
            state.closed = true;
        }
        if (state.offset < 0) {
            state.offset = 0;
        }
        if (state.offset > view.getWidth()) {
            state.offset = view.getWidth();
        }
        return state;
    }

    @Override
    public final boolean shouldFling(int offset, float velocityX) {
        return velocityX < offset - view.getWidth();
    }

}
