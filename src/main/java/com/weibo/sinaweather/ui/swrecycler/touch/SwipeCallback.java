/*
 * Adapts ItemTouchHelper's callback to three pluggable listeners and two boolean switches.
 * Movement flags come from flagsProvider when it is set, and otherwise from the layout manager's
 * type and orientation. Moves and swipes are forwarded to actionListener, and action-state changes
 * go to stateListener. During a swipe the item fades in step with its offset. Each listener field
 * is public and may be null, and every forwarding method checks for null first, so a bare callback
 * still works: moves are refused and swipes go unreported.
 */
package com.weibo.sinaweather.ui.swrecycler.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 定义的一些重要的点击事件
 * {@link FlagsProvider}定义拖拽和滑动
 * {@link ItemActionListener}定义item移动和清除
 * {@link StateChangeListener}定义状态变化
 */
public final class SwipeCallback extends ItemTouchHelper.Callback {

    public FlagsProvider flagsProvider;
    public ItemActionListener actionListener;
    public StateChangeListener stateListener;

    /**
     * Both switches start false, so neither long-press dragging nor swiping happens until the
     * caller sets them.
     */
    public boolean longPressDragEnabled;
    public boolean swipeEnabled;

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return this.longPressDragEnabled;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // A provider replaces all the layout-based defaults, and its flags apply to every holder
        // alike.
        if (this.flagsProvider != null) {
            return makeMovementFlags(this.flagsProvider.getDragFlags(), this.flagsProvider.getSwipeFlags());
        }else{
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // 纵向滚动时左右作为滑动方向，横向滚动时上下作为滑动方向
            if (layoutManager instanceof GridLayoutManager) {
                final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == GridLayoutManager.HORIZONTAL) {
                    // A horizontal grid drags in all four directions and swipes up or down, across
                    // its scroll axis; the vertical grid below swipes left or right instead.
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                            ItemTouchHelper.UP | ItemTouchHelper.DOWN);
                } else {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                }

            } else if (layoutManager instanceof LinearLayoutManager) {
                final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
                } else {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                }
            }
        }
        // Reached with a null layout manager or any other kind of manager, and zero flags mean the
        // item can be neither dragged nor swiped.
        return makeMovementFlags(0, 0);
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 滑动时随偏移量逐渐透明
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha stays 1 for managers that are not linear, so those items do not fade.
            float alpha = 1f;
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    alpha = 1f - Math.abs(dY) / viewHolder.itemView.getHeight();
                } else if (orientation == LinearLayoutManager.VERTICAL) {
                    // A vertical list fades by its horizontal offset: with width 400 and dX -100,
                    // alpha is 1 - 100/400 = 0.75.
                    alpha = 1f - Math.abs(dX) / viewHolder.itemView.getWidth();
                }
            }
            viewHolder.itemView.setAlpha(alpha);
        }
        // super still applies the default translation by dX and dY, so the fade is added to the
        // movement rather than replacing it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Without a listener the move is refused, and ItemTouchHelper keeps the items in place.
        if (this.actionListener != null) {
            return this.actionListener.onMove(source, target);
        }
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction argument is ignored, so a swipe either way is reported as a dismissal.
        if (this.actionListener != null) {
            this.actionListener.onItemDismiss(viewHolder);
        }
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // IDLE is skipped here and sent from clearView instead, so the listener hears IDLE once
        // the item's interaction has been cleared.
        if (this.stateListener != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            this.stateListener.onStateChanged(actionState);
        }
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first, so the view's default state is restored before the listener is told
        // the state is IDLE.
        super.clearView(recyclerView, viewHolder);
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(ItemTouchHelper.ACTION_STATE_IDLE);
        }
    }

}
