/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.1.0 (not
 * served by the registries here): a small pull-to-refresh layout. It holds one header (a
 * RefreshHeader child, placed above the top edge) and one content child. Pulling the content down
 * moves both by the pull offset; releasing past the header height enters Refreshing and calls the
 * OnRefreshListener, releasing earlier springs back; finishRefresh ends the refresh.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int DEFAULT_HEADER_HEIGHT_DP = 100;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 300;

    private RefreshHeader header;
    private View content;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;

    /**
     * In this stub enableLoadMore only lets the content be dragged upward past its bottom edge.
     * The stub has no footer and no load-more callback, whereas the real SmartRefreshLayout shows
     * a footer and calls an OnLoadMoreListener when load more is enabled.
     */
    private boolean enableLoadMore = false;
    private boolean enableOverScrollDrag = true;

    private int headerHeight;
    private int spinner;
    private ValueAnimator spinnerAnimator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downSpinner;
    private boolean dragging;

    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public ValueAnimator animSpinner(int endSpinner) {
            return SmartRefreshLayout.this.animSpinner(endSpinner, null);
        }
    };

    /**
     * The attrs are passed only to ViewGroup here. The real SmartRefreshLayout also reads its own
     * srl attributes from them, such as the header height and the enable flags; this stub ignores
     * those.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (DEFAULT_HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (content == null) {
                content = child;
            }
        }
        if (header != null) {
            ViewGroup.LayoutParams lp = header.getView().getLayoutParams();
            if (lp != null && lp.height > 0) {
                headerHeight = lp.height;
            }
            header.onInitialized(kernel, headerHeight, getMaxDragHeight());
        }
    }

    private int getMaxDragHeight() {
        return (int) (headerHeight * MAX_DRAG_RATE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        if (header != null) {
            header.getView().measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            View view = header.getView();
            // The header sits just above the top edge and comes into view as the spinner grows.
            view.layout(left, top - view.getMeasuredHeight(), left + view.getMeasuredWidth(), top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downSpinner = spinner;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfNeeded(ev);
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
                downSpinner = spinner;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfNeeded(ev);
                }
                if (dragging) {
                    float dy = ev.getY() - downY;
                    int offset = (int) (downSpinner + dy * DRAG_RATE);
                    if (offset < 0 && !(enableLoadMore || enableOverScrollDrag)) {
                        offset = 0;
                    }
                    int max = getMaxDragHeight();
                    offset = Math.max(-max, Math.min(max, offset));
                    dragTo(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx) || content == null) {
            return;
        }
        if (state == RefreshState.Refreshing || state == RefreshState.RefreshFinish) {
            return;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            dragging = true;
        } else if (dy < 0 && !content.canScrollVertically(1) && (enableLoadMore || enableOverScrollDrag)) {
            dragging = true;
        }
        if (dragging) {
            cancelSpinnerAnimator();
            downY = ev.getY();
            downSpinner = spinner;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void dragTo(int offset) {
        if (offset > 0) {
            if (state == RefreshState.None || state == RefreshState.PullDownCanceled) {
                setState(RefreshState.PullDownToRefresh);
            }
            if (offset >= headerHeight && state == RefreshState.PullDownToRefresh) {
                setState(RefreshState.ReleaseToRefresh);
            } else if (offset < headerHeight && state == RefreshState.ReleaseToRefresh) {
                setState(RefreshState.PullDownToRefresh);
            }
        }
        moveSpinner(offset, true);
    }

    private void onRelease() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            animSpinner(headerHeight, null);
            if (header != null) {
                header.onReleased(this, headerHeight, getMaxDragHeight());
            }
            setState(RefreshState.Refreshing);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (state == RefreshState.PullDownToRefresh) {
            setState(RefreshState.PullDownCanceled);
            animSpinner(0, RefreshState.None);
        } else {
            animSpinner(0, null);
        }
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            View view = header.getView();
            view.setTranslationY(Math.max(offset, 0));
            if (offset >= 0) {
                header.onMoving(isDragging, offset * 1f / headerHeight, offset, headerHeight, getMaxDragHeight());
            }
        }
    }

    private void cancelSpinnerAnimator() {
        if (spinnerAnimator != null) {
            ValueAnimator animator = spinnerAnimator;
            spinnerAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Animates the spinner to endSpinner; endState, when given, is entered once it gets there.
     */
    private ValueAnimator animSpinner(int endSpinner, final RefreshState endState) {
        cancelSpinnerAnimator();
        final ValueAnimator animator = ValueAnimator.ofInt(spinner, endSpinner);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (spinnerAnimator == animator) {
                    spinnerAnimator = null;
                }
                if (!canceled && endState != null) {
                    setState(endState);
                }
            }
        });
        spinnerAnimator = animator;
        animator.start();
        return animator;
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state != RefreshState.Refreshing) {
            return this;
        }
        setState(RefreshState.RefreshFinish);
        int delay = header != null ? header.onFinish(this, success) : 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.RefreshFinish) {
                    if (spinner == 0) {
                        cancelSpinnerAnimator();
                        setState(RefreshState.None);
                    } else {
                        animSpinner(0, RefreshState.None);
                    }
                }
            }
        }, Math.max(delay, 0));
        return this;
    }
}
