/*
 * Bridges Android's GestureDetector to a GestureListener, forwarding four gestures and leaving the
 * others at SimpleOnGestureListener's defaults. The owner must pass each MotionEvent to
 * gestureDetector.onTouchEvent; nothing here hooks a view.
 */
package com.weibo.player.event;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Runs a GestureDetector over a view's touches and reports its gestures to the listener. The
 * detector claims every touch stream from its down event on.
 */
public final class TouchHandler {

    public final GestureListener listener;

    public final GestureDetector gestureDetector;

    public TouchHandler(Context context, GestureListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                TouchHandler.this.listener.onDown(e);
                // True makes gestureDetector.onTouchEvent report the down as handled, which a view
                // can return to keep getting the move and up events.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                TouchHandler.this.listener.onSingleTapUp(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 is the down that began the scroll; the distances are measured since the
                // previous onScroll call, not since the down.
                TouchHandler.this.listener.onScroll(e1, e2, distanceX, distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                TouchHandler.this.listener.onLongPress(e);
            }
        });
    }
}
