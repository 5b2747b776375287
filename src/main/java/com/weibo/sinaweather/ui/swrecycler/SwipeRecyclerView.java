/*
 * Wraps every adapter that is set in AdapterWrapper, which forwards counts, view types, ids,
 * binding and change notices. When a menu creator yields items, the wrapper puts each new row's
 * view into a SwipeMenuLayout and makes that layout the holder's itemView. The click listener,
 * menu listener and creator are applied as view holders are created. Drag and swipe settings go to
 * a SwipeTouchHelper made on first use by prepareDrag. Each row reads swipeItemMenuEnabled when a
 * horizontal drag would start.
 */
package com.weibo.sinaweather.ui.swrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.sinaweather.ui.swrecycler.touch.ItemActionListener;
import com.weibo.sinaweather.ui.swrecycler.touch.StateChangeListener;
import com.weibo.sinaweather.ui.swrecycler.touch.SwipeTouchHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 支持侧滑菜单、长按拖拽和条目点击的RecyclerView。菜单创建器和各监听需在setAdapter之前设置。
 */
public class SwipeRecyclerView extends RecyclerView {

    /**
     * 拖拽和滑动的辅助类，第一次用到时创建并绑定到本列表。
     */
    public SwipeTouchHelper itemTouchHelper;

    /**
     * Package-private so that SwipeMenuLayout can read it from its parent when a drag would start.
     */
    boolean swipeItemMenuEnabled = true;

    private SwipeMenuCreator menuCreator;
    private MenuItemClickListener menuItemClickListener;
    private ItemClickListener itemClickListener;

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void prepareDrag() {
        if (itemTouchHelper == null) {
            // The helper is created once, and each drag setter below calls this first, so the
            // setters may be called in any order.
            itemTouchHelper = new SwipeTouchHelper();
            itemTouchHelper.attachToRecyclerView(this);
        }
    }

    public void setOnItemMoveListener(ItemActionListener listener) {
        prepareDrag();
        itemTouchHelper.callback.actionListener = listener;
    }

    public void setOnItemStateChangedListener(StateChangeListener listener) {
        prepareDrag();
        itemTouchHelper.callback.stateListener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        prepareDrag();
        itemTouchHelper.callback.longPressDragEnabled = enabled;
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        prepareDrag();
        itemTouchHelper.callback.swipeEnabled = enabled;
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnItemMenuClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 关闭后横向滑动不再打开菜单，已打开的菜单不受影响。
     */
    public void setSwipeItemMenuEnabled(boolean enabled) {
        this.swipeItemMenuEnabled = enabled;
    }

    /**
     * 收起所有可见行的菜单。
     */
    public void closeMenu() {
        // Only attached children are visited; AdapterWrapper.onViewRecycled resets rows as they
        // are recycled.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) child).close();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each adapter gets a new wrapper, and null clears the adapter.
        super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
    }

    /**
     * 包装使用者的Adapter：位置一一对应，数据变化原样转发；行视图换成带菜单的SwipeMenuLayout。
     */
    private final class AdapterWrapper extends Adapter<ViewHolder> {
        private final Adapter adapter;

        AdapterWrapper(Adapter adapter) {
            this.adapter = adapter;
            // This is set in the constructor, before super.setAdapter registers the list as an
            // observer, because setHasStableIds throws once observers exist. Ids are forwarded, so
            // they match the wrapped adapter's.
            setHasStableIds(adapter.hasStableIds());
            // The list observes only the wrapper, so each change on the wrapped adapter is
            // announced again with the same positions.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The user's holder is created first. Its view becomes the content and gets the item
            // click listener, which reads the position at click time.
            final ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
            View contentView = holder.itemView;
            if (itemClickListener != null) {
                contentView.setOnClickListener(v -> itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition()));
            }
            if (menuCreator == null) {
                return holder;
            }
            SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext());
            SwipeMenuInfo menu = new SwipeMenuInfo(layout);
            menuCreator.createMenu(menu);
            // A creator that adds no items leaves the row as a plain view without a
            // SwipeMenuLayout.
            if (!menu.hasMenuItems()) {
                return holder;
            }
            layout.setContentView(contentView);
            layout.setMenu(menu, menuItemClickListener, holder);
            // ViewHolder.itemView is final; the row shown by the list becomes the menu layout.
            try {
                Field itemView = ViewHolder.class.getDeclaredField("itemView");
                itemView.setAccessible(true);
                itemView.set(holder, layout);
            } catch (ReflectiveOperationException e) {
                // A failed field lookup or write is rethrown unchecked, so holder creation fails
                // instead of returning a row without its menu.
                throw new IllegalStateException(e);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            adapter.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            adapter.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Only rows that got a menu layout need closing before reuse; then the wrapped adapter
            // sees the recycle as usual.
            if (holder.itemView instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) holder.itemView).reset();
            }
            adapter.onViewRecycled(holder);
        }
    }
}
