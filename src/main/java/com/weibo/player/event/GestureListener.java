/*
 * Callbacks that TouchHandler forwards from its GestureDetector; CoverGroup extends this to take
 * the player's touches.
 */
package com.weibo.player.event;

import android.view.MotionEvent;

/**
 * The gestures a TouchHandler reports.
 */
public interface GestureListener {

    void onDown(MotionEvent event);

    void onSingleTapUp(MotionEvent event);

    void onScroll(MotionEvent down, MotionEvent event, float dx, float dy);

    void onLongPress(MotionEvent event);
}
