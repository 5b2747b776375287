package com.weibo.sinaweather.ui.swrecycler.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Receives moves and swipe dismissals from SwipeCallback. onMove's result is returned as the move
 * decision.
 */
public interface ItemActionListener {

    void onItemDismiss(RecyclerView.ViewHolder viewHolder);

    boolean onMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
}
