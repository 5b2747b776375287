/*
 * Wraps one list row. The content view fills the layout, and a horizontal menu built from
 * SwipeMenuInfo sits just past its right edge, so scrolling the layout left reveals the menu. A
 * mostly horizontal move past touchSlop starts a drag that scrolls by the finger's change. On
 * release the row opens or closes through the behavior's OverScroller, which computeScroll follows
 * frame by frame. Every scroll passes through the overridden scrollTo and so through
 * behavior.computeState. setContentView has to come before the first measure, since onMeasure and
 * onLayout use contentView directly.
 */
package com.weibo.sinaweather.ui.swrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

/**
 * 侧滑菜单的行容器：内容视图铺满本身，菜单视图排在右侧，横向滑动时滚动露出菜单。
 */
public class SwipeMenuLayout extends FrameLayout implements MenuCallback {

    /**
     * Length of the open and close animations in milliseconds.
     */
    private static final int SCROLL_DURATION = 200;

    private View contentView;
    private SwipeBehavior behavior;
    private final OverScroller scroller;
    private final int touchSlop;
    private int downX;
    private int downY;
    /**
     * The x of the last applied move, so that each move scrolls only by the change since the
     * previous event.
     */
    private int lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        super(context);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 放入内容视图，本身的宽高随内容视图的布局参数。
     */
    void setContentView(View contentView) {
        this.contentView = contentView;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Only the height is taken from the content's params; the width is always MATCH_PARENT,
        // and content without params makes the row wrap its content. addView then gives the
        // content FrameLayout params, which are margin params, and that is what lets onMeasure and
        // onLayout cast them.
        int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(contentView);
    }

    /**
     * 按菜单项生成右侧菜单，点击菜单项时回调listener，position取holder当时的位置。
     */
    void setMenu(SwipeMenuInfo menu, MenuItemClickListener listener, RecyclerView.ViewHolder holder) {
        // Each item becomes a centred TextView with its icon above the title. Size and weight come
        // from the item, and titleSize and titleColor are applied only when set (positive,
        // non-null).
        LinearLayout menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.menuItems.size(); i++) {
            SwipeMenuItem item = menu.menuItems.get(i);
            TextView itemView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.width, item.height);
            params.weight = item.weight;
            itemView.setLayoutParams(params);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.background);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            itemView.setText(item.title);
            if (item.titleSize > 0) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            if (item.titleColor != null) {
                itemView.setTextColor(item.titleColor);
            }
            itemView.setTypeface(item.typeface, item.textStyle);
            // The click reads the holder's position at click time, so it follows moves and gives
            // NO_POSITION when the row no longer has one.
            final int index = i;
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMenuItemClick(new MenuTarget(this, index, behavior.direction), holder.getAdapterPosition());
                }
            });
            menuView.addView(itemView);
        }
        // The behavior is created after the items, but the click lambdas read it only when
        // clicked, so they see it.
        behavior = new LeftSwipeBehavior(menuView);
        addView(menuView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row takes the content's size plus margins. The menu is then measured at its natural
        // width and exactly the row's height, so a 72 px row gets a 72 px tall menu.
        measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams params = (MarginLayoutParams) contentView.getLayoutParams();
        int width = resolveSize(contentView.getMeasuredWidth() + params.leftMargin + params.rightMargin, widthMeasureSpec);
        int height = resolveSize(contentView.getMeasuredHeight() + params.topMargin + params.bottomMargin, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (behavior != null) {
            behavior.view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        MarginLayoutParams params = (MarginLayoutParams) contentView.getLayoutParams();
        contentView.layout(params.leftMargin, params.topMargin,
                params.leftMargin + contentView.getMeasuredWidth(), params.topMargin + contentView.getMeasuredHeight());
        if (behavior != null) {
            // The menu sits just past the right edge, from getWidth() to getWidth() plus its
            // width, so it shows only while scrollX is positive.
            behavior.view.layout(getWidth(), 0, getWidth() + behavior.view.getMeasuredWidth(), getHeight());
        }
    }

    /**
     * Swiping needs a menu and a SwipeRecyclerView parent with swipeItemMenuEnabled set; under any
     * other parent the row never starts a drag.
     */
    private boolean isSwipeEnabled() {
        return behavior != null && getParent() instanceof SwipeRecyclerView
                && ((SwipeRecyclerView) getParent()).swipeItemMenuEnabled;
    }

    /**
     * 横向移动超过touchSlop且大于纵向移动时开始拖动，并不让父视图拦截。
     */
    private boolean startDragging(int x, int y) {
        if (!dragging && isSwipeEnabled()
                && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
            dragging = true;
            lastX = x;
            // From here on the parent list no longer intercepts this gesture, so it cannot take it
            // over as a vertical scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (behavior == null) {
            return super.onInterceptTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true once dragging starts sends the rest of the gesture to
                // onTouchEvent, and the child under the finger gets a cancel.
                return startDragging(x, y);
            case MotionEvent.ACTION_UP:
                // 菜单打开时点击内容区域，只收起菜单
                if (behavior.canOpen(getScrollX()) && behavior.shouldFling(getWidth(), ev.getX())) {
                    close();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (behavior == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragging(x, y)) {
                    // lastX - x: a finger moving 10 px left scrolls 10 px right, revealing 10 px
                    // more of the menu.
                    scrollBy(lastX - x, 0);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手时露出超过一半就打开，否则收起
                if (dragging) {
                    // Doubling scrollX avoids a division. With a 200 px menu, a release at 100 px
                    // or more opens it, and a release at 99 closes it.
                    if (getScrollX() * 2 >= behavior.view.getWidth()) {
                        open();
                    } else {
                        close();
                    }
                }
                dragging = false;
                break;
        }
        // A row with a menu always consumes, so it keeps the whole gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (behavior == null) {
            super.scrollTo(x, y);
            return;
        }
        // scrollBy, the animation and reset all arrive here, and the behavior decides the offset
        // that is actually used; super is skipped when that offset equals the current one.
        SwipeBehavior.State state = behavior.computeState(x, y);
        if (state.offset != getScrollX()) {
            super.scrollTo(state.offset, state.direction);
        }
    }

    @Override
    public void computeScroll() {
        if (behavior != null && scroller.computeScrollOffset()) {
            // While the scroller runs, each frame applies its current x and invalidates again, so
            // the next draw calls computeScroll until the scroller finishes.
            scrollTo(Math.abs(scroller.getCurrX()), 0);
            invalidate();
        }
    }

    private void open() {
        // invalidate starts the frame loop that computeScroll continues.
        behavior.startOpen(scroller, getScrollX(), SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void close() {
        if (behavior != null) {
            behavior.startClose(scroller, getScrollX(), SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * 行被回收时立即收起，复用时不带着打开的菜单。
     */
    void reset() {
        // The scroller is stopped first so a running animation cannot scroll the recycled row back
        // open.
        scroller.abortAnimation();
        scrollTo(0, 0);
    }
}
