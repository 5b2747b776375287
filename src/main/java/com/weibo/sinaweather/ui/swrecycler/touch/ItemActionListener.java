package com.weibo.sinaweather.ui.swrecycler.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Receives moves and view clears from SwipeCallback. onMove's result is returned as the move
 * decision.
 */
public interface ItemActionListener {

    void onClearView(RecyclerView.ViewHolder viewHolder);

    boolean onMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
}
