/*
 * Clickable text span that draws itself underlined and forwards taps to a single listener, which
 * SpanClickObservable sets and clears.
 */
package com.weibo.sinaweather.util.rx;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UpdateAppearance;
import android.view.View;

public final class LinkSpan extends ClickableSpan implements UpdateAppearance {
    private static int nextId;
    private int spanId;
    ClickListener listener;

    interface ClickListener {
        void onSpanClick();
    }

    public LinkSpan() {
        // Ids count up from 0 across all spans in the process.
        this.spanId = nextId++;
    }

    @Override
    public final void onClick(final View view) {
        // Taps with no listener attached are ignored.
        if (this.listener != null) {
            this.listener.onSpanClick();
        }
    }

    @Override
    public final void updateDrawState(final TextPaint textPaint) {
        textPaint.setUnderlineText(true);
    }
}
