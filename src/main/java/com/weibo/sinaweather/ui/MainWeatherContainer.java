package com.weibo.sinaweather.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.weibo.sinaweather.activity.FlutterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the main pages and, on top, the Flutter card panel, which starts hidden below the screen.
 * A vertical drag moves the panel through FlutterFragment.scrollBy: up while it is not fully shown,
 * down while it is not fully hidden, unless the cards themselves are scrolled (scrollLocked). On
 * release the panel settles fully shown or fully hidden, whichever is nearer. The hideable views fade
 * in as the panel comes up and are hidden while it is fully down.
 */
public class MainWeatherContainer extends FrameLayout {

    private static final long SETTLE_DURATION = 250;

    public FragmentManager fragmentManager;
    public FlutterFragment flutterFragment;

    private final List<HideableView> hideableViews = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        updateHideableViews();
        return true;
    };

    public MainWeatherContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addHideableView(HideableView hideableView) {
        hideableViews.add(hideableView);
        updateHideableViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The panel moves by translation, which needs no layout, so the views follow it before each
        // draw.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private View getPanel() {
        return flutterFragment != null ? flutterFragment.container : null;
    }

    private void updateHideableViews() {
        View panel = getPanel();
        if (panel == null || panel.getMeasuredHeight() == 0) {
            return;
        }
        // 0 when the panel is fully shown, 1 when it is fully hidden
        float progress = Math.max(0f, Math.min(1f, flutterFragment.getScrollProgress()));
        for (HideableView hideableView : hideableViews) {
            hideableView.view.setAlpha(1f - progress);
            if (progress >= 1f && !hideableView.hidden) {
                hideableView.hidden = true;
                hideableView.hide.run();
            } else if (progress < 1f && hideableView.hidden) {
                hideableView.hidden = false;
                hideableView.show.run();
            }
        }
    }

    /**
     * Whether a drag of dy (positive is down) should move the panel.
     */
    private boolean canMovePanel(float dy) {
        View panel = getPanel();
        if (panel == null || panel.getMeasuredHeight() == 0) {
            return false;
        }
        if (dy < 0) {
            return flutterFragment.getScrollOffset() > 0;
        }
        return flutterFragment.getRemainingHeight() > 0 && !flutterFragment.scrollLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (settleAnimator != null && settleAnimator.isRunning()) {
                    settleAnimator.cancel();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && canMovePanel(dy)) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                return getPanel() != null;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && canMovePanel(dy)) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                }
                if (dragging) {
                    flutterFragment.scrollBy(ev.getY() - lastY);
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the panel the rest of the way to fully shown or fully hidden.
     */
    private void settle() {
        if (getPanel() == null) {
            return;
        }
        float distance = flutterFragment.getScrollProgress() < 0.5f
                ? -flutterFragment.getScrollOffset()
                : flutterFragment.getRemainingHeight();
        if (distance == 0) {
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(0f, distance);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        final float[] moved = {0f};
        settleAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            flutterFragment.scrollBy(value - moved[0]);
            moved[0] = value;
        });
        settleAnimator.start();
    }

    /**
     * A view that shows only while the panel is up: hide and show change its visibility, and
     * hidden is its state (false: shown).
     */
    public static class HideableView {
        final View view;
        final Runnable hide;
        final Runnable show;
        boolean hidden;

        public HideableView(View view, Runnable hide, Runnable show, boolean hidden) {
            this.view = view;
            this.hide = hide;
            this.show = show;
            this.hidden = hidden;
        }
    }
}
