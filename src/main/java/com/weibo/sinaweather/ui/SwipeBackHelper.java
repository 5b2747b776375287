/*
 * Closes an activity on a mostly horizontal, left-to-right fling. The caller must pass the
 * activity's touch events to gestureDetector; onFling then finishes the activity when the drag is
 * long and flat enough.
 */
package com.weibo.sinaweather.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 处理滑动返回
 */
public final class SwipeBackHelper {
    public static final double angleRadians = Math.toRadians(30.0D);
    /**
     * The tangent of 30 degrees, about 0.577, which limits how far the fling may slope away from
     * horizontal.
     */
    public static final double angleTangent = Math.tan(angleRadians);
    private static final int threshold = 128;
    Activity activity;
    public GestureDetector gestureDetector;
    final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            if (startEvent == null || endEvent == null)
                return false;

            int deltaX = (int)(endEvent.getX() - startEvent.getX());
            int deltaY = (int)(endEvent.getY() - startEvent.getY());
            // Requires deltaX ≥ |deltaY|/tan30, meaning a rightward drag within 30° of horizontal,
            // and at least 128 px. Example: deltaX 200 with deltaY 100 gives 173 ≤ 200, so it
            // finishes; deltaY 120 gives 208, so it does not.
            if ((double)deltaX >= Math.abs(deltaY) / angleTangent && deltaX >= threshold) {
                if (activity != null)
                    activity.finish();
                return true;
            }

            return false;
        }
    };
    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, gestureListener);
    }
}
