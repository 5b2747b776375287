/*
 * Starts the app with one city behind RecordingServer, runs the services it starts, and checks
 * that the push client id stored in preferences reaches the server in a bind request with the city
 * code. Warning payloads are fed to the push intent service: an expired one and one with no type
 * make no notification, while a current typed one makes a notification on the push channel.
 * Tapping a second notification opens the web page over the main screen. The web screen's loading,
 * error, link and offline handling is then driven through its WebViewClient.
 */
package com.weibo.sinaweather.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.igexin.sdk.GTIntentService;
import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.activity.MainActivity;
import com.weibo.sinaweather.activity.WebActivity;
import com.weibo.sinaweather.service.RecordingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

    @Test
    public void clientIdIsBoundAndPayloadBecomesNotificationWhoseTapOpensWebPage() throws Exception {
        // The recorder starts before the app so that sw.server already points at it when the app
        // makes its first request.
        RecordingServer server = RecordingServer.startFor();
        AppRun run = AppRun.start("CN11010000000000");
        // Services queued by the start only run once runServices creates them.
        runServices(run);
        String cid = run.app.getSharedPreferences("com.weibo.sinaweather.push", Context.MODE_PRIVATE).getString("getui_push_id", null);
        // The bind request may arrive after the services return, so the test polls up to 50 times
        // at 100 ms, about five seconds.
        for (int i = 0; i < 50 && !server.requests.stream().anyMatch(r -> r.startsWith("POST /push/bind ")); i++) {
            Thread.sleep(100);
        }
        // The cid sits between & separators in the request body, so the match requires
        // "&cid=<id>&".
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /push/bind ") && r.contains("&cid=" + cid + "&")
                && r.contains("city_code=CN11010000000000")));

        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // This window ended an hour ago, so the payload is expired.
        pushPayload(run, now - 7_200_000, now - 3_600_000, "3");
        // This window is current but the payload has no t_typ, so it is not shown either.
        pushPayload(run, now - 3_600_000, now + 3_600_000, "");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // Only a current window together with type "3" gives a notification, so exactly one is
        // shown.
        pushPayload(run, now - 3_600_000, now + 3_600_000, "3");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("com.weibo.sinaweather.channel_push", notification.getChannelId());
        assertEquals("暴雨蓝色预警", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("北京市气象台发布暴雨蓝色预警", notification.extras.getString(Notification.EXTRA_TEXT));
        // Looking the channel up in the manager shows it was created, not just named on the
        // notification.
        assertEquals("com.weibo.sinaweather.channel_push", manager.getNotificationChannel(notification.getChannelId()).getId());

        // Each payload gets a fresh n= value from nanoTime, so the second notification's URL
        // differs from the first.
        pushPayload(run, now - 3_600_000, now + 3_600_000, "3");
        Notification second = shadowOf(manager).getAllNotifications().stream().max(Comparator.comparingLong(n -> n.when)).get();
        assertNotEquals(url(notification), url(second));
        Intent tap = shadowOf(second.contentIntent).getSavedIntent();
        // Following the tap opens the web screen, and the main screen started with the push launch
        // action must also be in run.screens.
        Activity web = run.follow(tap);
        assertTrue(run.screens.stream().anyMatch(a -> a instanceof MainActivity && a.getIntent() != null
                && "intent.sw.action.LAUNCH_FROM_PUSH".equals(a.getIntent().getAction())));
        assertEquals(WebActivity.class, web.getClass());
        assertEquals(url(second), web.getIntent().getStringExtra("web_uri"));
        assertTrue(AppRun.texts(web.getWindow().getDecorView()).contains("天气预警"));
        webPageShowsLoadingAndErrorViews(run, web);
    }

    /**
     * Calls the web screen's WebViewClient callbacks directly and checks the status views. Page
     * start shows loading, page finish hides the status, subframe errors are ignored, and
     * main-frame errors show the failure view. Web links load in place, while tel: and sms: links
     * start dial and SMS intents. With no active network, a new web screen loads nothing and shows
     * the failure view at once.
     */
    private static void webPageShowsLoadingAndErrorViews(AppRun run, Activity web) throws Exception {
        WebView webView = web.findViewById(R.id.web_view);
        String url = web.getIntent().getStringExtra("web_uri");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        WebViewClient engine = shadowOf(webView).getWebViewClient();
        View status = web.findViewById(R.id.web_status_container);
        engine.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.loading_view).getVisibility());
        engine.onPageFinished(webView, url);
        // The status container is hidden after a delay, so 250 ms of main looper time are run
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.GONE, status.getVisibility());

        // An error in a subframe keeps the status hidden; only the main-frame error below shows
        // the failure view.
        engine.onReceivedError(webView, request(url, false), error());
        assertEquals(View.GONE, status.getVisibility());
        engine.onReceivedError(webView, request(url, true), error());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_load_fail).getVisibility());

        // Returning false lets the WebView load the https link itself.
        assertFalse(engine.shouldOverrideUrlLoading(webView, "https://forecast.example/next"));
        assertTrue(engine.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // The sms: URI is split into the number before '?' and its body parameter, so
        // "sms:10086?body=TQ" gives address "10086" and sms_body "TQ".
        assertTrue(engine.shouldOverrideUrlLoading(webView, "sms:10086?body=TQ"));
        Intent sms = shadowOf(web).getNextStartedActivity();
        assertEquals("10086", sms.getStringExtra("address"));
        assertEquals("TQ", sms.getStringExtra("sms_body"));

        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A copy of the same intent opens a fresh web screen while offline.
        Activity offline = run.follow(new Intent(web.getIntent()));
        assertEquals(null, shadowOf((WebView) offline.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.web_load_fail).getVisibility());
    }

    /**
     * Builds an error that reports a refused connection.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
    }

    /**
     * Builds a request where only the URL and the main-frame flag vary; every other field returns
     * a fixed value.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    /**
     * The URL a notification opens is kept in the router extra of its saved content intent.
     */
    private static String url(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("intent.sw.extra.ROUTER_URL");
    }

    /**
     * Builds a warning payload for the stored city with its start and end formatted as text and a
     * unique URL, leaving out t_typ entirely when type is empty. It hands the payload to the push
     * intent service as message data and then runs the service.
     */
    private static void pushPayload(AppRun run, long start, long end, String type) throws Exception {
        // Locale.US keeps the day and month names in English whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        String json = "{\"t_id\":\"1\",\"t_ccd\":\"CN11010000000000\",\"t_url\":\"https://forecast.example/warning?city=CN11010000000000&n=" + System.nanoTime() + "\","
                + (type.isEmpty() ? "" : "\"t_typ\":\"" + type + "\",")
                + "\"t_tit\":\"暴雨蓝色预警\",\"t_txt\":\"北京市气象台发布暴雨蓝色预警\","
                + "\"t_tms\":\"" + format.format(new Date(start)) + "\",\"t_tme\":\"" + format.format(new Date(end)) + "\"}";
        run.app.startService(new Intent(run.app, GetuiIntentService.class)
                .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, json.getBytes(StandardCharsets.UTF_8)));
        runServices(run);
    }

    /** Runs each service the app started, as Android would. */
    private static void runServices(AppRun run) throws Exception {
        Intent intent;
        while ((intent = shadowOf(run.app).getNextStartedService()) != null) {
            // Each started intent names its service class, which is built, created and given one
            // start command.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // An IntentService works on its own thread, so the looper is settled until the service
            // stops itself, for at most 100 rounds so that a service that never stops cannot hang
            // the test.
            for (int i = 0; i < 100 && service instanceof IntentService && !shadowOf(service).isStoppedBySelf(); i++) {
                run.settle(run.current());
            }
        }
    }
}
