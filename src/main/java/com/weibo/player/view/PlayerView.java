/*
 * Hosts a video surface and an optional overlay layer, and turns touches into controller events.
 * The constructor adds a full-size inner frame for the render view and a TouchHandler that has
 * this view as its GestureListener. onTouchEvent feeds each MotionEvent to that handler's gesture
 * detector, which calls back into onDown, onSingleTapUp, onScroll and onLongPress. Each callback
 * wraps the gesture in an event object bound to the PlayerController that setCoverGroup creates,
 * so gestures are dropped until a cover group is set. The cover group's view is added after the
 * inner frame, so it draws above the render view.
 */
package com.weibo.player.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weibo.player.cover.CoverAssist;
import com.weibo.player.cover.CoverGroup;
import com.weibo.player.event.CustomEventListener;
import com.weibo.player.event.GestureListener;
import com.weibo.player.event.PlayerController;
import com.weibo.player.event.PlayerController.DownEvent;
import com.weibo.player.event.PlayerController.LongPressEvent;
import com.weibo.player.event.PlayerController.ScrollEvent;
import com.weibo.player.event.PlayerController.SingleTapUpEvent;
import com.weibo.player.event.TouchHandler;

public final class PlayerView extends FrameLayout implements GestureListener {

    /**
     * Package-visible and null until setCoverGroup runs. Each gesture callback copies it to a
     * local once before its null check.
     */
    PlayerController controller;

    /**
     * Only setRenderView adds views here, so clearRenderView can empty this frame without touching
     * the cover layer.
     */
    private FrameLayout container;

    private TouchHandler touchHandler;

    private CoverAssist coverAssist;

    private CoverGroup coverGroup;

    private CustomEventListener customEventListener;

    public PlayerView(Context context) {
        super(context);
        container = new FrameLayout(context);
        this.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.touchHandler = new TouchHandler(context, this);
    }

    /**
     * Replaces any earlier render view. The frame is emptied first, then the new view is centered
     * at its own size rather than stretched to fill.
     */
    public final void setRenderView(View view) {
        clearRenderView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        container.addView(view, params);
    }

    public final void setCoverAssist(CoverAssist coverAssist) {
        this.coverAssist = coverAssist;
    }

    public final void setCustomEventListener(CustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }

    final void clearRenderView() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        TouchHandler touchHandler = this.touchHandler;
        int actionMasked = event.getActionMasked();
        // up and cancel are forwarded to the listener before the detector sees them
        if ((actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL)
                && touchHandler.listener != null) {
            touchHandler.listener.onLongPress(event);
        }
        return touchHandler.gestureDetector.onTouchEvent(event);
    }

    /**
     * A null group is ignored and the current one stays. Otherwise the old group's view is taken
     * out and a new controller is built around the new group, so later gestures reach only the new
     * group.
     */
    public final void setCoverGroup(CoverGroup coverGroup) {
        if (coverGroup == null) {
            return;
        }
        removeCoverGroup();
        this.coverGroup = coverGroup;
        this.controller = new PlayerController(coverGroup);
        this.addView(this.coverGroup.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    final void removeCoverGroup() {
        if (coverGroup != null) {
            this.removeView(coverGroup.getView());
        }
    }

    @Override
    public final void onDown(MotionEvent event) {
        PlayerController controller = this.controller;
        if (controller != null) {
            // The event object is not kept, so any dispatch it does must happen in its
            // constructor.
            new DownEvent(controller, event);
        }
    }

    @Override
    public final void onSingleTapUp(MotionEvent event) {
        PlayerController controller = this.controller;
        if (controller != null) {
            new SingleTapUpEvent(controller, event);
        }
    }

    @Override
    public final void onScroll(MotionEvent down, MotionEvent event, float dx, float dy) {
        PlayerController controller = this.controller;
        if (controller != null) {
            new ScrollEvent(controller, down, event, dx, dy);
        }
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        PlayerController controller = this.controller;
        if (controller != null) {
            new LongPressEvent(controller, event);
        }
    }
}
