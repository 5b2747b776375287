/*
 * Draws a white view with the app name in dark grey 18 dp text, centred horizontally and
 * vertically.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.util.StatusBarUtil;

/**
 * The footer ShareActivity draws under the shared picture: the app's name, centred on a white strip.
 */
public class SharePreviewView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    public SharePreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(StatusBarUtil.dpToPx(context, 18.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        text = context.getString(R.string.app_name);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The baseline is placed so that the box from ascent to descent is centred, and ascent is
        // negative; for example, height 100, ascent -40 and descent 10 give a baseline of (100 +
        // 40 - 10) / 2 = 65, so the text spans 25 to 75.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - metrics.ascent - metrics.descent) / 2f, textPaint);
    }
}
