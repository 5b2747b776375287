package com.weibo.sinaweather.util.rx;

import android.os.Looper;

import io.a.f_2;
import io.a.k;

/**
 * Emits one item per click on the span. Subscribing off the main thread delivers an
 * IllegalStateException instead.
 */
public final class SpanClickObservable extends f_2<Object> {
    private LinkSpan span;

    public SpanClickObservable(final LinkSpan span) {
        this.span = span;
    }

    @Override
    public final void a(k<? super Object> observer) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.a(new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName()));
            return;
        }
        final SpanClickDisposable spanClickDisposable = new SpanClickDisposable(this.span, observer);
        observer.a(spanClickDisposable);
        // The span holds a single listener, so a newer subscription replaces an older one.
        this.span.listener = spanClickDisposable;
    }

    static final class SpanClickDisposable extends io.a.a.a_2 implements LinkSpan.ClickListener {
        private LinkSpan span;
        private final k<? super Object> subscriber;

        @Override
        public final void h_() {
            // Disposing detaches the listener, so later clicks reach nobody.
            this.span.listener = null;
        }

        @Override
        public final void onSpanClick() {
            // Clicks after disposal are not forwarded.
            if (!this.b()) {
                this.subscriber.a_(com.a.a.a.a_2.INSTANCE);
            }
        }

        SpanClickDisposable(LinkSpan span, k<? super Object> subscriber) {
            this.span = span;
            this.subscriber = subscriber;
        }
    }
}
