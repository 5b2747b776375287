/*
 * The four event classes hold no fields: each one's constructor is its whole delivery, so the
 * created object can be dropped at once. A controller wraps one cover group for its whole life.
 */
package com.weibo.player.event;

import android.view.MotionEvent;

import com.weibo.player.cover.CoverGroup;

/**
 * Delivers gesture events to a cover group. Each event delivers itself to the controller's covers
 * when it is created.
 */
public final class PlayerController {

    /**
     * Package-private so the nested event classes can reach it; a null cover group makes every
     * event constructor throw a NullPointerException.
     */
    final CoverGroup coverGroup;

    public PlayerController(CoverGroup coverGroup) {
        this.coverGroup = coverGroup;
    }

    public static final class DownEvent {
        public DownEvent(PlayerController controller, MotionEvent event) {
            controller.coverGroup.onDown(event);
        }
    }

    public static final class SingleTapUpEvent {
        public SingleTapUpEvent(PlayerController controller, MotionEvent event) {
            controller.coverGroup.onSingleTapUp(event);
        }
    }

    public static final class ScrollEvent {
        /**
         * dx and dy pass through unchanged from the detector's distance values.
         */
        public ScrollEvent(PlayerController controller, MotionEvent down, MotionEvent event, float dx, float dy) {
            controller.coverGroup.onScroll(down, event, dx, dy);
        }
    }

    public static final class LongPressEvent {
        public LongPressEvent(PlayerController controller, MotionEvent event) {
            controller.coverGroup.onLongPress(event);
        }
    }
}
