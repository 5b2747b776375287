/*
 * Draws a row of rounded bars, one per page, all in the default color, then draws one more bar in
 * the selected color over them at the current index. Bar size, gap, start offset and colors come
 * from XML attributes and can be changed by setters. onMeasure sizes the view from the bar count
 * and bar size. onDraw places bars starting at startOffset rather than at the left padding.
 */
package com.weibo.sinaweather.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.sinaweather.R;

public class LineIndicator extends View {
    private int count;
    private int currentIndex;
    /**
     * This fraction is added to currentIndex when placing the selected bar. Within this class it
     * is only set, to zero, by setCurrentIndex.
     */
    private float indexOffset;
    private int indicatorWidth;
    private int indicatorHeight;
    private int startOffset;
    private int lineGap;
    private int indicatorSelectedColor;
    private int indicatorDefaultColor;
    private Paint paint;
    private RectF rect;

    public LineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineIndicator);

        // -1 means unset for count, width and height. onMeasure then wants 0 for the affected
        // dimension.
        count = a.getInt(R.styleable.LineIndicator_indicatorCount, -1);
        indicatorWidth = a.getDimensionPixelSize(R.styleable.LineIndicator_indicatorWidth, -1);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.LineIndicator_indicatorHeight, -1);
        startOffset = a.getDimensionPixelSize(R.styleable.LineIndicator_indicatorStartOffset, -1);
        lineGap = a.getDimensionPixelSize(R.styleable.LineIndicator_indicatorLineGap, 0);
        indicatorSelectedColor = a.getColor(R.styleable.LineIndicator_indicatorSelectedColor, 0xffffffff);
        indicatorDefaultColor = a.getColor(R.styleable.LineIndicator_indicatorDefaultColor, 0x4cffffff);

        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (indicatorWidth != -1 && count != -1) {
            // Example: count 4, width 20, gap 6, no padding gives 4*20 + 3*6 = 98 px. The count >
            // 0 guard keeps the gap term from going negative when count is 0.
            width = getPaddingLeft() + getPaddingRight() + indicatorWidth * count + (count > 0 ? count - 1 : 0) * lineGap;
        }
        // resolveSize lets an EXACTLY spec replace this value, and an AT_MOST spec cap it.
        width = resolveSize(width, widthMeasureSpec);
        int height = 0;
        if (indicatorHeight != -1 && count != -1) {
            height = getPaddingTop() + getPaddingBottom() + indicatorHeight;
        }
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setCount(int count) {
        this.count = count;
        // The count feeds the measured width, so a new layout pass is requested.
        requestLayout();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        indexOffset = 0.0f;
        postInvalidate();
    }

    public void setIndicatorWidth(int width) {
        // A new layout pass is requested only when the value really changes. The redraw is always
        // posted.
        boolean needRequestLayout = indicatorWidth != width;
        this.indicatorWidth = width;
        if (needRequestLayout) {
            requestLayout();
        }
        postInvalidate();
    }

    public void setIndicatorHeight(int height) {
        boolean needRequestLayout = indicatorHeight != height;
        this.indicatorHeight = height;
        if (needRequestLayout) {
            requestLayout();
        }
        postInvalidate();
    }

    public void setLineGap(int gap) {
        this.lineGap = gap;
        postInvalidate();
    }

    public void setIndicatorSelectedColor(int color) {
        this.indicatorSelectedColor = color;
        postInvalidate();
    }

    public void setIndicatorDefaultColor(int color) {
        this.indicatorDefaultColor = color;
        postInvalidate();
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn with zero or one page, or while the bar width is unset.
        if (count <= 1 || indicatorWidth == -1) {
            return;
        }

        float ty = getPaddingTop();
        float by = getHeight() - getPaddingBottom();
        // Half the content height makes the bar ends fully round. For example, a content height of
        // 6 gives a radius of 3.
        int roundCornerRadius = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        for (int i = 0; i < count; i++) {
            // Example: startOffset 10, width 20, gap 6 puts bar 2 at 10 + 40 + 12 = 62 to 82.
            float left = startOffset + i * indicatorWidth + i * lineGap;
            float right = left + indicatorWidth;
            rect.set(left, ty, right, by);
            paint.setColor(indicatorDefaultColor);
            canvas.drawRoundRect(rect, roundCornerRadius, roundCornerRadius, paint);
        }
        // A fractional index such as 1.5 puts the selected bar halfway between bars 1 and 2. It
        // covers the default bars because it is drawn after the loop.
        float offsetedIndex = currentIndex + indexOffset;
        float left = startOffset + offsetedIndex * indicatorWidth + offsetedIndex * lineGap;
        float right = left + indicatorWidth;
        rect.set(left, ty, right, by);
        paint.setColor(indicatorSelectedColor);
        canvas.drawRoundRect(rect, roundCornerRadius, roundCornerRadius, paint);
    }
}
