/*
 * ItemTouchHelper built around its own new SwipeCallback, exposed as the callback field so callers
 * can set its listeners and switches.
 */
package com.weibo.sinaweather.ui.swrecycler.touch;

import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeTouchHelper extends ItemTouchHelper {

    public SwipeCallback callback;

    public SwipeTouchHelper() {
        this(new SwipeCallback());
    }

    private SwipeTouchHelper(SwipeCallback swipeCallback) {
        super(swipeCallback);
        this.callback = swipeCallback;
    }
}
