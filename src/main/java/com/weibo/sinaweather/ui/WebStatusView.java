/*
 * An overlay for a web page load, with a looping Lottie spinner and a failure text. showLoading
 * and showError show it at once, while scheduleHide hides it only after a short delay and only if
 * no newer load or error has arrived. The state field carries that decision across the delay.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.weibo.sinaweather.R;

public class WebStatusView extends FrameLayout {

    private TextView failView;
    private LottieAnimationView loadingView;
    // 1 = loading, 2 = loaded, 3 = failed
    private int state = 2;

    public WebStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.web_status_view_layout, this, true);
        failView = (TextView) view.findViewById(R.id.web_load_fail);
        loadingView = (LottieAnimationView) view.findViewById(R.id.loading_view);
        // The spinner loops until hide or showError cancels it.
        loadingView.setRepeatCount(LottieDrawable.INFINITE);
    }

    public final void showLoading() {
        state = 1;
        setVisibility(VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.INVISIBLE);
        loadingView.playAnimation();
    }

    public final void scheduleHide() {
        // An error that is already shown stays up, so a page that finishes after a failure does
        // not clear it.
        if (state != 3) {
            state = 2;
            // The no-argument Handler is bound to the calling thread's looper, so hide runs 200 ms
            // later on the thread that called this method.
            new Handler().postDelayed(this::hide, 200);
        }
    }

    private void hide() {
        // A load or an error that came after scheduleHide keeps the view shown.
        if (state == 2) {
            setVisibility(GONE);
            loadingView.cancelAnimation();
        }
    }

    public final void showError() {
        state = 3;
        setVisibility(VISIBLE);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.INVISIBLE);
        failView.setVisibility(View.VISIBLE);
    }
}
