/*
 * Turns taps on a LinkSpan into an RxJava stream. Each subscription installs a disposable as the
 * span's listener, and that listener emits a marker item for every tap until it is disposed.
 * Subscribing must happen on the main thread. A new subscription replaces the previous listener,
 * so only the latest subscriber receives taps.
 */
package com.weibo.sinaweather.util.rx;

import android.os.Looper;

import com.jakewharton.rxbinding2.internal.Notification;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public final class SpanClickObservable extends Observable<Object> {
    private LinkSpan span;

    public SpanClickObservable(final LinkSpan span) {
        this.span = span;
    }

    @Override
    protected final void subscribeActual(Observer<? super Object> observer) {
        // Off the main thread, the observer gets only an error, and no listener is set.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onError(new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName()));
            return;
        }
        final SpanClickDisposable spanClickDisposable = new SpanClickDisposable(this.span, observer);
        observer.onSubscribe(spanClickDisposable);
        this.span.listener = spanClickDisposable;
    }

    static final class SpanClickDisposable extends MainThreadDisposable implements LinkSpan.ClickListener {
        private LinkSpan span;
        private final Observer<? super Object> subscriber;

        @Override
        protected final void onDispose() {
            // Disposing detaches the listener, unless a newer subscription has replaced it.
            if (this.span.listener == this) {
                this.span.listener = null;
            }
        }

        @Override
        public final void onSpanClick() {
            if (!this.isDisposed()) {
                // Every tap emits the same shared marker object, so only the fact that a tap
                // happened is carried.
                this.subscriber.onNext(Notification.INSTANCE);
            }
        }

        SpanClickDisposable(LinkSpan span, Observer<? super Object> subscriber) {
            this.span = span;
            this.subscriber = subscriber;
        }
    }
}
