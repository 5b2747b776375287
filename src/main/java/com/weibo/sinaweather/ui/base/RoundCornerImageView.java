/*
 * Clips the image to a rounded rectangle with 8 dp corners. onMeasure rebuilds the outline for the
 * measured size, and onDraw clips the canvas to it before the image is drawn.
 */
package com.weibo.sinaweather.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.weibo.sinaweather.util.StatusBarUtil;

public class RoundCornerImageView extends AppCompatImageView {
    private Path path;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Each corner is a quadratic curve whose control point is the true corner, so it is close
        // to a circular arc but not exact.
        int radius = StatusBarUtil.dpToPx(getContext(), 8.0f);
        // Resetting first stops an earlier measure pass from leaving a second outline in the same
        // path.
        path.reset();
        path.moveTo(radius, 0);                             // 顶部起始点
        path.lineTo(width - radius, 0);                     // 顶部右边直线
        path.quadTo(width, 0, width, radius);       // 右上角
        path.lineTo(width, height - radius);                // 仍是右边直线
        path.quadTo(width, height, width - radius, height); // 右下角
        path.lineTo(radius, height);                        // 底部直线
        path.quadTo(                                        // 左下角
                0, height,
                0, height - radius
        );
        path.lineTo(0, radius);                             // 最后一遍直线
        path.quadTo(0, 0, radius, 0);               // 左上角
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The clip must be set before super.onDraw. Otherwise the image is drawn with square
        // corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
