/*
 * Draws one filled, anti-aliased circle centered in the padded content area and sized to its
 * smaller side, in a color that starts as opaque white and can be changed at runtime.
 */
package com.weibo.sinaweather.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotView extends View {
    private int dotColor = 0xffffffff;
    private Paint paint;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setDotColor(int color) {
        dotColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingStart() - getPaddingEnd();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = w * 1.0f / 2 + getPaddingStart();
        float cy = h * 1.0f / 2 + getPaddingTop();
        // Integer division floors the radius: a 25x40 content area gives r = 12.
        int r = Math.min(w, h) / 2;
        paint.setColor(dotColor);
        canvas.drawCircle(cx, cy, r, paint);
    }
}
