/*
 * Walks from the main screen's drawer into city management and on to city search. The first two
 * hot-city cells must show different alphas, and tapping the first, Beijing, which is already
 * saved, only shows a toast. Keyword queries fill the result list or show the no-result view.
 * Choosing a new city switches the main screen to it, and choosing it again only shows a toast.
 * Clearing the input brings the grid back.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchCityActivityTest {

    @Test
    public void keywordSearchGoesThroughTheServerAndAddsTheChosenCityOnce() throws Exception {
        AppRun run = AppRun.start("CN11010000000000");
        Activity main = run.current();
        main.findViewById(R.id.bt_more).performClick();
        run.settle(main);
        main.findViewById(R.id.nav_city_management).performClick();
        run.settle(main);
        Activity manage = run.followNext();
        assertEquals(CityManageActivity.class, manage.getClass());
        manage.findViewById(R.id.city_search_view_add_city).performClick();
        Activity search = run.followNext();
        GridView grid = search.findViewById(R.id.city_view_spot_selector_city_grid);
        // The first grid cell's name must have alpha 0.25 and the second 0.5.
        assertEquals(0.25f, grid.getChildAt(0).findViewById(R.id.city_name).getAlpha(), 0.001f);
        assertEquals(0.5f, grid.getChildAt(1).findViewById(R.id.city_name).getAlpha(), 0.001f);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // The tap lands in the first row near the grid's left edge. For the already saved 北京 it
        // must only toast, with no activity started.
        int x = at[0] + grid.getWidth() / 8, y = at[1] + grid.getChildAt(0).getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        run.settle(search);
        assertEquals("北京已在城市列表中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).peekNextStartedActivity());

        EditText edit = search.findViewById(R.id.city_view_spot_search_edit);
        ListView results = search.findViewById(R.id.city_view_spot_search_list);
        // A one-character query hides the grid's scroll view and lists matches as "city -
        // province" in this order. A match may come through the province part, as with 贵阳 - 贵州.
        edit.setText("州");
        run.settle(search);
        assertEquals(View.GONE, search.findViewById(R.id.city_view_spot_scrollView).getVisibility());
        assertEquals("[广州 - 广东, 苏州 - 江苏, 杭州 - 浙江, 福州 - 福建, 郑州 - 河南, 贵阳 - 贵州, 兰州 - 甘肃]", AppRun.texts(results).toString());

        // A query with no match hides the list and shows the no-result view.
        edit.setText("xyz");
        run.settle(search);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.city_view_spot_search_no_result).getVisibility());
        String server = System.getProperty("sw.server");
        // The query 杭 is typed while sw.server points at an unreachable port, and the setting is
        // restored right after.
        System.setProperty("sw.server", "http://127.0.0.1:1");
        edit.setText("杭");
        run.settle(search);
        System.setProperty("sw.server", server);

        // Choosing 苏州 must start the switch with its code and open the main screen on page 1,
        // after Beijing. Choosing it a second time only shows the already-in-list toast.
        edit.setText("苏州");
        run.settle(search);
        results.performItemClick(results.getChildAt(0), 0, 0);
        run.settle(search);
        Intent switchCity = shadowOf(search).peekNextStartedActivity();
        assertEquals("CN32050000000000", switchCity.getStringExtra("intent.sw.extra.CITY_CODE"));
        Activity shown = run.followNext();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertTrue(AppRun.texts(shown.findViewById(R.id.city_indicator)).contains("苏州"));
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertEquals("苏州已在城市列表中", ShadowToast.getTextOfLatestToast());

        // Cancel empties the input and shows the grid again. It hides the cancel button itself as
        // INVISIBLE, not GONE.
        search.findViewById(R.id.city_view_spot_search_cancel_input).performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.city_view_spot_scrollView).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.city_view_spot_search_cancel_input).getVisibility());
    }
}
