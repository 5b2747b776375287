/*
 * Callback for a long press on a list item, given its view and position.
 */
package com.weibo.sinaweather.ui.swrecycler;

import android.view.View;

public interface ItemLongClickListener {

    void onItemLongClick(View itemView, int position);
}
