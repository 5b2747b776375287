/*
 * Opens the city indicator and each drawer entry of the main screen. For each, it checks the
 * activity started and its request code, and for the feedback page also the query parameters of
 * its URL. It then clears the cache and checks that the shown size and the Downloads directory
 * empty out. run and main are set at the start of the test and shared with chooseInDrawer and
 * next, which both read the starts recorded on main.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.util.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainDrawerTest {

    private AppRun run;
    private Activity main;

    @Test
    public void indicatorAndDrawerItemsOpenTheirPagesAndClearCacheEmptiesIt() throws Exception {
        run = AppRun.start("CN11010000000000");
        main = run.current();
        run.settle(main);
        // Clears starts left over from bringing up the main screen, so the next read belongs to
        // the indicator click.
        next();

        main.findViewById(R.id.city_indicator).performClick();
        assertStarted(next(), CityManageActivity.class, 101);
        assertStarted(chooseInDrawer(R.id.nav_city_management), CityManageActivity.class, 101);
        IntentForResult cards = chooseInDrawer(R.id.nav_card_management);
        assertStarted(cards, CardManagerActivity.class, 201);
        assertEquals("CN11010000000000", cards.intent.getStringExtra("intent.sw.extra.CITY_CODE"));
        IntentForResult feedback = chooseInDrawer(R.id.nav_feedback);
        // A request code of -1 means a plain startActivity, since the platform routes that call
        // through startActivityForResult with -1.
        assertStarted(feedback, WebActivity.class, -1);
        assertEquals("意见反馈", feedback.intent.getStringExtra("web_title"));
        Uri uri = Uri.parse(feedback.intent.getStringExtra("web_uri"));
        // The feedback URL must carry id, app_version and uid as query parameters. The same
        // version string must also appear among the about screen's texts.
        assertEquals("508", uri.getQueryParameter("id"));
        assertEquals("1.059", uri.getQueryParameter("app_version"));
        assertEquals("5e1f0c2a9d3b4e67", uri.getQueryParameter("uid"));
        IntentForResult about = chooseInDrawer(R.id.nav_about);
        assertStarted(about, AboutActivity.class, -1);
        assertTrue(AppRun.texts(run.follow(about.intent).getWindow().getDecorView()).toString().contains("1.059"));

        // Before clearing, the drawer's size must not read 0.0K and Downloads must hold files.
        // After nav_clear_cache, the success toast shows, the size reads 0.0K, and Downloads is
        // either gone or empty.
        main.findViewById(R.id.bt_more).performClick();
        run.settle(main);
        TextView cacheSize = main.findViewById(R.id.cache_size_tv);
        assertNotEquals("0.0K", cacheSize.getText().toString());
        File downloads = FileStorage.getOrCreateDir("Downloads");
        assertTrue(downloads.list().length > 0);
        main.findViewById(R.id.nav_clear_cache).performClick();
        run.settle(main);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0K", cacheSize.getText().toString());
        assertTrue(!downloads.exists() || downloads.list().length == 0);
    }

    /**
     * Compares the started component by class name, plus the request code recorded with the start.
     */
    private static void assertStarted(IntentForResult started, Class<?> type, int requestCode) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /**
     * Opens the drawer with bt_more and settles, then clicks the item and settles again so its
     * start has been recorded, then hands over to next.
     */
    private IntentForResult chooseInDrawer(int item) throws InterruptedException {
        main.findViewById(R.id.bt_more).performClick();
        run.settle(main);
        main.findViewById(item).performClick();
        run.settle(main);
        return next();
    }

    /** The newest start; older ones are dropped. */
    private IntentForResult next() {
        // The loop body is empty: its condition keeps popping starts-for-result and plain starts
        // until both return null. One pending start is returned, and no start from this step can
        // leak into the next call.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        while (shadowOf(main).getNextStartedActivityForResult() != null || shadowOf(main).getNextStartedActivity() != null) {
        }
        return started;
    }
}
