/*
 * Runs the main screen with two saved cities and checks it against the weather held by
 * LocationRepository. It covers the live weather view, swiping to the second city and back, and
 * one pull-to-refresh that succeeds and one that fails once sw.server points at an unreachable
 * address. It also covers the share button, a tap on the background label, a push intent that
 * opens a warning page, and city switching by activity result, by onNewIntent and by a fresh
 * launch. Helpers synthesize touch gestures and poll for started activities and for
 * RefreshStatusView's final state.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.entity.weather.ConditionEntity;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.ui.LiveWeatherView;
import com.weibo.sinaweather.ui.RefreshStatusView;
import com.weibo.sinaweather.util.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainWeatherTest {

    private static final String BEIJING = "CN11010000000000";
    private static final String SHANGHAI = "CN31010000000000";

    @Test
    public void pageShowsTheServersWeatherPullRefreshesItAndShareLinkPushAndSwitchWork() throws Exception {
        // Comma-separated codes give the pager one page per city, Beijing first, so the adapter
        // reports two pages.
        AppRun run = AppRun.start(BEIJING + "," + SHANGHAI);
        MainActivity main = (MainActivity) run.current();
        run.settle(main);
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("北京", ((TextView) main.findViewById(R.id.city_name_text)).getText().toString());

        // Each city page is tagged with its code. The texts shown must match the repository's
        // ConditionEntity: the description comes first, the humidity ends in %, the wind level
        // ends in 级, and the minus sign is visible only for a negative temperature.
        LiveWeatherView live = pager.findViewWithTag(BEIJING).findViewById(R.id.live_weather_item);
        ConditionEntity now = LocationRepository.getInstance().getWeather(BEIJING).getCondition();
        List<String> shown = AppRun.texts(live);
        assertEquals(now.getWeatherDesc(), shown.get(0));
        assertTrue(shown.contains(now.getHumidity() + "%"));
        assertTrue(shown.contains(now.getWindLevel() + "级"));
        assertEquals(now.getTemperature() < 0, live.findViewById(R.id.live_temperature_minus_symbol).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) live.findViewById(R.id.live_low_temp_value).getLayoutParams()).rightMargin);

        // A swipe from the fourth fifth of the width to the first moves to the Shanghai page. The
        // reverse swipe returns to Beijing, so the refreshes below apply to BEIJING.
        swipe(main, pager, 4, 1);
        run.settle(main);
        assertEquals("上海", ((TextView) main.findViewById(R.id.city_name_text)).getText().toString());
        List<String> swiped = AppRun.texts(pager.findViewWithTag(SHANGHAI).findViewById(R.id.live_weather_item));
        assertEquals(LocationRepository.getInstance().getWeather(SHANGHAI).getCondition().getWeatherDesc(), swiped.get(0));
        swipe(main, pager, 1, 4);
        run.settle(main);

        RefreshStatusView status = main.findViewById(R.id.refresh_status);
        // BEIJING's entry in lastRefreshTimes must grow after a successful pull. The status is
        // read once it has left Refreshing and Drag.
        long before = LocationRepository.getInstance().lastRefreshTimes.get(BEIJING);
        pullDown(main);
        assertEquals(RefreshStatusView.Status.Success, awaitResult(status));
        assertTrue(LocationRepository.getInstance().lastRefreshTimes.get(BEIJING) > before);

        run.settle(main);
        String server = System.getProperty("sw.server");
        // Pointing sw.server at port 1 on the loopback address makes the next pull end in Fail.
        // The saved value is restored afterwards and reused below to build the expected URLs.
        System.setProperty("sw.server", "http://127.0.0.1:1");
        pullDown(main);
        assertEquals(RefreshStatusView.Status.Fail, awaitResult(status));
        System.setProperty("sw.server", server);

        // Sharing must start ShareActivity with a share_bitmap key under which BitmapCache already
        // holds a bitmap.
        main.findViewById(R.id.shareBt).performClick();
        Intent share = awaitStarted(run, main);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertNotNull(BitmapCache.getInstance().get(share.getStringExtra("share_bitmap")));

        // Taps the center of background_content_id, using its window position plus half its width
        // and height, with DOWN and UP 50 ms apart. WebActivity must open on the server's
        // /files/background.html.
        int[] label = new int[2];
        View content = main.findViewById(R.id.background_content_id);
        content.getLocationInWindow(label);
        long down = SystemClock.uptimeMillis();
        int x = label[0] + content.getWidth() / 2, y = label[1] + content.getHeight() / 2;
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent link = awaitStarted(run, main);
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("web_uri").startsWith(server + "/files/background.html"));

        // A push of type 3 naming SHANGHAI must move the pager to page 1 and open WebActivity
        // titled 天气预警 on the router URL. The WebView of that page must never allow mixed content.
        main.onNewIntent(new Intent(main, MainActivity.class).setAction("intent.sw.action.LAUNCH_FROM_PUSH")
                .putExtra("intent.sw.extra.ROUTER_URL", server + "/warning.html")
                .putExtra("intent.sw.extra.CITY_CODE", SHANGHAI)
                .putExtra("intent.sw.extra.PUSH_TYPE", 3));
        Intent web = awaitStarted(run, main);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("上海", ((TextView) main.findViewById(R.id.city_name_text)).getText().toString());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("天气预警", web.getStringExtra("web_title"));
        assertEquals(server + "/warning.html", web.getStringExtra("web_uri"));
        WebView page = run.follow(web).findViewById(R.id.web_view);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // A RESULT_OK with CITY_INDEX 0 for the indicator's start selects page 0. A SWITCH_CITY
        // intent for SHANGHAI then selects page 1 on the running activity, and a fresh launch with
        // the same intent also opens on page 1.
        main.findViewById(R.id.city_indicator).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("intent.sw.extra.CITY_INDEX", 0));
        assertEquals(0, pager.getCurrentItem());
        main.onNewIntent(new Intent(main, MainActivity.class).setAction("intent.sw.action.SWITCH_CITY")
                .putExtra("intent.sw.extra.CITY_CODE", SHANGHAI));
        run.settle(main);
        assertEquals(1, pager.getCurrentItem());

        Activity switched = run.follow(new Intent(main, MainActivity.class).setAction("intent.sw.action.SWITCH_CITY")
                .putExtra("intent.sw.extra.CITY_CODE", SHANGHAI));
        assertEquals(1, ((ViewPager) switched.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    /**
     * Runs up to ten rounds of settle followed by a check for a started activity. It returns the
     * first start found, or null if none appears within ten rounds.
     */
    private static Intent awaitStarted(AppRun run, Activity main) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 10 && started == null; i++) {
            run.settle(main);
            started = shadowOf(main).getNextStartedActivity();
        }
        return started;
    }

    /** A finger's swipe across the pager, from and to the given fifths of its width. */
    private static void swipe(Activity main, View pager, int from, int to) {
        // x starts at from fifths of the width, and step is a tenth of the distance. For a
        // 320-pixel pager swiped from 4 to 1, x is 256 and step is 320*(-3)/50 = -19 after integer
        // division, so the ten moves end at 66 rather than exactly 64.
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        int y = at[1] + pager.getHeight() / 2, x = at[0] + pager.getWidth() * from / 5, step = pager.getWidth() * (to - from) / 50;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + step * i, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + step * 10, y, 0));
    }

    /**
     * Presses at y=120, then sends fifteen moves from y=140 to 420 in steps of 20, each stamped y
     * milliseconds after DOWN, and releases at 420 after 500 ms, with x fixed at 160.
     */
    private static void pullDown(Activity main) {
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 120, 0));
        for (int y = 140; y <= 420; y += 20) {
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 160, 420, 0));
    }

    /** The result shows for a second, so it is read frame by frame. */
    private static RefreshStatusView.Status awaitResult(RefreshStatusView status) throws InterruptedException {
        // Each round advances the main looper's clock by 16 ms and sleeps 1 ms of real time. The
        // loop stops at the first status other than Refreshing or Drag, or after 5000 rounds,
        // which is 80 s of looper time, and returns whatever status is set then.
        for (int i = 0; i < 5000 && (status.status == RefreshStatusView.Status.Refreshing
                || status.status == RefreshStatusView.Status.Drag); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(1);
        }
        return status.status;
    }
}
