/*
 * A WebView that reports load progress through an optional WebStatusView and hands links with
 * non-web schemes to other apps. enableSettings turns on JavaScript, cookies and, optionally,
 * caching and storage, and it attaches both clients; until it runs, neither status updates nor
 * link routing happen. NavigationClient handles sms, tel, weixin, intent and android-app links
 * itself and leaves anything matching urlPattern for the WebView to load.
 */
package com.weibo.sinaweather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.sinaweather.util.NetworkUtils;

import java.io.File;
import java.util.regex.Pattern;

public class SWWebView extends WebView {

    /**
     * Matches URLs the WebView loads itself: http, https, ftp and file URLs, the inline, data,
     * about and javascript schemes, and any text with a colon followed later by an at sign.
     */
    private static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|ftp|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    /**
     * Null until setStatusView is called; each callback checks for null before using it.
     */
    private WebStatusView statusView;

    public SWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusView(WebStatusView statusView) {
        this.statusView = statusView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void enableSettings(boolean isClient) {
        WebSettings settings = getSettings();
        // A failure here is swallowed so the rest of the setup still runs.
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }

        if (isClient) {
            settings.setAppCacheEnabled(true);
            File cacheDir = getContext().getDir("web_cache", Context.MODE_PRIVATE);
            if (cacheDir != null)
                settings.setAppCachePath(cacheDir.getPath());

            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);

            // Online, the normal cache rules apply; offline, cached copies are used even when
            // stale. The mode is fixed when this method runs.
            if (NetworkUtils.isNetworkAvailable(getContext()))
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            else
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setDisplayZoomControls(false);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        settings.setGeolocationEnabled(false);

        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(getContext());
        if(!cookieManager.acceptCookie()){
            cookieManager.setAcceptCookie(true);
        }
        setWebViewClient(new NavigationClient());

        setWebChromeClient(new ChromeClient());
    }

    final class NavigationClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;

            if (url.startsWith("sms:")) {
                ret = true;
                try {
                    // Example: sms:12345?body=hi gives address 12345 and body hi; with no query,
                    // only the address is set.
                    url = url.replace("sms:", "");
                    String[] args = url.split("\\?");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if(null != args && args.length > 0) {
                        intent.putExtra("address", args[0]);
                    }
                    String[] arg2 = null;
                    if(null != args && args.length > 1) {
                        arg2 = args[1].split("=");
                    }
                    if(null != arg2 && arg2.length > 1) {
                        intent.putExtra("sms_body", arg2[1]);
                    }
                    intent.setType("vnd.android-dir/mms-sms");
                    getContext().startActivity(intent);
                } catch (Exception ignored) {
                }
            }else if (url.startsWith("tel:")) {
                ret = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (url.startsWith("weixin:")) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url) );
                    getContext().startActivity(intent);
                    ret = true;
                } catch (Exception e) {
                }
            }else if (url.startsWith("intent:")) {
                try{
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME );
                    // Clearing component and selector makes the system choose the target by action
                    // and data, not by a class named in the URL.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    getContext().startActivity(intent);
                    ret = true;
                } catch (Exception e) {
                }
            }else if (url.startsWith("android-app:")) {
                try{
                    Intent intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME );
                    intent.setComponent(null);
                    intent.setSelector(null);
                    getContext().startActivity(intent);
                    ret = true;
                } catch (Exception e) {
                }
            }

            // Hand other non-web schemes to an installed app that can handle them
            if (!ret) {
                if (!urlPattern.matcher(url.toLowerCase()).matches()) {
                    try {
                        Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME );
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (getContext().getPackageManager().resolveActivity(intent,0) != null ){
                            getContext().startActivity(intent);
                            ret = true;
                        }
                    } catch (Exception ignored) {
                        ret = true;
                    }
                }
            }

            return ret;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (statusView != null)
                statusView.showLoading();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hiding is delayed, and a later load or error cancels it; see WebStatusView.
            if (statusView != null)
                statusView.scheduleHide();

            view.requestFocus();
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only main-document failures show the error view; a failed image or script on a
            // loaded page does not.
            if (request.isForMainFrame()) {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        }

    }

    public final class ChromeClient extends WebChromeClient {

        @Override
        public final void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
            // Grants the location request for this origin without remembering it, since the retain
            // argument is false.
            callback.invoke(origin, true, false);
        }

    }

}
