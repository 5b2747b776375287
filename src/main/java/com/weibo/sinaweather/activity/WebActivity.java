/*
 * Shows a web page in a SWWebView whose URL and toolbar title come from the web_uri and web_title
 * intent extras. Loading waits for onResume through the pendingLoad flag, and onNewIntent sets
 * that flag again so a reused activity loads the new page. The back key first steps back through
 * the web history, and onDestroy detaches and tears down the web view.
 */
package com.weibo.sinaweather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.ui.SWWebView;
import com.weibo.sinaweather.ui.SimpleToolbarContentView;
import com.weibo.sinaweather.ui.WebStatusView;
import com.weibo.sinaweather.util.NetworkUtils;
import com.weibo.sinaweather.util.StatusBarUtil;

public class WebActivity extends BaseActivity {
    protected SimpleToolbarContentView toolBar;
    protected SWWebView webView;
    protected WebStatusView statusView;
    private final View.OnClickListener backClickListener = this::onBackClick;
    /**
     * True at start and after each new intent; onResume clears it once the current intent has been
     * handled.
     */
    private boolean pendingLoad = true;

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the intent that first
        // started the activity.
        setIntent(intent);
        pendingLoad = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getColor(R.color.main_bg_color));
        setContentView(R.layout.activity_web);
        toolBar = findViewById(R.id.tool_bar_content);
        webView = findViewById(R.id.web_view);
        statusView = findViewById(R.id.web_status_container);
        webView.setStatusView(statusView);
        webView.enableSettings(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            toolBar.setTitle(getIntent().getStringExtra("web_title"));
            toolBar.getLeftView().setOnClickListener(backClickListener);
            // With no network the error state is shown and nothing is loaded. pendingLoad is
            // already cleared, so later resumes do not retry unless a new intent arrives.
            if(!NetworkUtils.isNetworkAvailable(this)){
                statusView.showError();
                return;
            }
            String uri = getIntent().getStringExtra("web_uri");
            // A missing or empty web_uri leaves the page blank and shows no error.
            if (!TextUtils.isEmpty(uri)) {
                webView.loadUrl(uri);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the history check throws, the key falls through to the default handling.
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } catch (Exception ignored) {
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A blank page is loaded only when the activity is finishing, not when it is destroyed for
        // recreation.
        if (isFinishing()) {
            webView.loadUrl("about:blank");
        }
        if (webView != null) {
            // The view is removed from its parent and loading stopped before it is cleared and
            // destroyed; a Throwable from destroy is ignored and the field is nulled afterwards.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();

            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
            }
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
}
