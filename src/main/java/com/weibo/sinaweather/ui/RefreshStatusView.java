/*
 * Draws the main screen's refresh indicator as a ring in a square centred in the padded area,
 * choosing the shape from status on each draw. Callers set status and progress directly or through
 * setStatus. Entering Refreshing starts an endless animator that turns the arc and invalidates on
 * every frame. showResult queues resetRunnable, which returns the view to Idle after a delay.
 * setStatus, reset and detaching remove that pending callback, so an earlier timer cannot clear a
 * later state.
 */
package com.weibo.sinaweather.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Refresh indicator of the main screen. While a page is pulled (Drag) it draws a ring whose arc is
 * progress degrees (a full ring from 360 on); while Refreshing a turning arc; then a tick (Success)
 * or a cross (Fail), which stays for a moment before the view goes back to Idle.
 */
public class RefreshStatusView extends View {

    /**
     * How long a result stays before the reset, in milliseconds, as postDelayed counts them.
     */
    private static final long RESULT_DURATION = 1000;

    public enum Status {
        Idle, Drag, Refreshing, Success, Fail
    }

    public Status status = Status.Idle;

    /**
     * The drag arc in degrees.
     */
    public int progress;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private ValueAnimator spinner;
    private float spinnerAngle;
    /**
     * Kept as one instance so that removeCallbacks finds and cancels the same runnable that
     * postDelayed queued.
     */
    private final Runnable resetRunnable = this::reset;

    public RefreshStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        // The stroke is 2 dp in pixels; onDraw subtracts it from the ring's size so the half of
        // the stroke that lies outside the path stays inside the view.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Leaving Refreshing here does not stop the spinner; only stopRefreshing or reset does that.
     */
    public void setStatus(Status status) {
        this.status = status;
        removeCallbacks(resetRunnable);
        if (status == Status.Refreshing) {
            startRefreshing();
        }
    }

    private void startRefreshing() {
        // This guard keeps a repeated Refreshing call from starting a second animator.
        if (spinner != null) {
            return;
        }
        spinner = ValueAnimator.ofFloat(0f, 360f);
        // One full turn per second, repeated until cancel.
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(animation -> {
            spinnerAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinner.start();
    }

    public void stopRefreshing() {
        // Clearing the field lets the next startRefreshing build a new animator.
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    public void showSuccess() {
        showResult();
    }

    public void showFailure() {
        showResult();
    }

    /**
     * Redraws the current status and replaces any pending reset with one RESULT_DURATION from now,
     * so a second result restarts the delay.
     */
    private void showResult() {
        invalidate();
        removeCallbacks(resetRunnable);
        postDelayed(resetRunnable, RESULT_DURATION);
    }

    /**
     * Back to Idle with no progress: nothing is drawn.
     */
    public void reset() {
        // A direct call removes the queued reset first, so no second reset follows later.
        removeCallbacks(resetRunnable);
        stopRefreshing();
        status = Status.Idle;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(resetRunnable);
        stopRefreshing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring's diameter is the smaller padded side less one stroke width; for example, a 48
        // by 40 px area with a 4 px stroke gives a 36 px ring. At zero or below nothing is drawn.
        float size = Math.min(width, height) - stroke;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);

        switch (status) {
            case Drag:
                // progress counts degrees clockwise from the top (-90). From 360 up a closed oval
                // is drawn, and at 0 or below nothing. For example, 90 draws a quarter ring from
                // 12 to 3 o'clock.
                if (progress >= 360) {
                    canvas.drawOval(oval, paint);
                } else if (progress > 0) {
                    canvas.drawArc(oval, -90, progress, false, paint);
                }
                break;
            case Refreshing:
                // A 270-degree arc whose start follows spinnerAngle, leaving a 90-degree gap that
                // goes round once per second.
                canvas.drawArc(oval, spinnerAngle - 90, 270, false, paint);
                break;
            case Success:
                canvas.drawOval(oval, paint);
                path.reset();
                // The tick's points are fractions of the diameter measured from the centre, so the
                // tick scales with the view.
                path.moveTo(cx - size * 0.22f, cy);
                path.lineTo(cx - size * 0.05f, cy + size * 0.17f);
                path.lineTo(cx + size * 0.24f, cy - size * 0.15f);
                canvas.drawPath(path, paint);
                break;
            case Fail:
                canvas.drawOval(oval, paint);
                // Each stroke of the cross reaches 0.17 of the diameter either side of the centre
                // on both axes.
                float d = size * 0.17f;
                canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
                canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
                break;
            default:
                break;
        }
    }
}
