/*
 * Drives the city manager through the running app, starting with Beijing stored. It adds Shanghai
 * from the search grid, opens Shanghai by tapping its row, and reorders the two rows by dragging
 * in edit mode. It then deletes one city and shows that a swipe menu cannot delete the last city.
 * After each action it settles the screen and checks the texts shown and the stored cached_cities
 * value. All of this is one test method that keeps its activities from step to step, so the steps
 * only hold in this order.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.entity.weather.ForecastEntity;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CityManageActivityTest {

    @Test
    public void citiesAreListedAddedOpenedReorderedAndDeletedFromTheCityIndicator() throws Exception {
        // With a stored code the app skips the guide and opens the main screen with Beijing as its
        // only city.
        AppRun run = AppRun.start("CN11010000000000");
        Activity main = run.current();
        main.findViewById(R.id.city_indicator).performClick();
        Activity manage = run.followNext();
        RecyclerView list = manage.findViewById(R.id.city_list_recycler_view);
        // Each row shows the city name and then the forecast texts that row() builds from the same
        // weather data the app loaded.
        assertEquals("[北京, " + row("CN11010000000000") + "]", AppRun.texts(list).toString());

        manage.findViewById(R.id.add_city_layout).performClick();
        Activity search = run.followNext();
        assertEquals(SearchCityActivity.class, search.getClass());
        GridView grid = search.findViewById(R.id.city_view_spot_selector_city_grid);
        // The search grid offers 12 cities, and the item at position 1 switches to the Shanghai
        // code checked below.
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        run.settle(search);
        Intent switchCity = shadowOf(search).peekNextStartedActivity();
        assertEquals("intent.sw.action.SWITCH_CITY", switchCity.getAction());
        assertEquals("CN31010000000000", switchCity.getStringExtra("intent.sw.extra.CITY_CODE"));
        Activity shown = run.followNext();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertTrue(AppRun.texts(shown.findViewById(R.id.city_indicator)).contains("上海"));

        run.settle(manage);
        assertEquals("[北京, " + row("CN11010000000000") + ", 上海, " + row("CN31010000000000") + "]", AppRun.texts(list).toString());
        int rowHeight = list.getChildAt(0).getHeight();
        // rowHeight * 3 / 2 is the vertical middle of the second row, so with 100 px rows the tap
        // lands at y 150, on Shanghai.
        tap(list, 100, rowHeight * 3 / 2);
        assertTrue(manage.isFinishing());
        // The finished screen's result code and data are handed to main here, as the system would
        // do on returning to it.
        shadowOf(main).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        run.settle(main);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertTrue(AppRun.texts(main.findViewById(R.id.city_indicator)).contains("上海"));

        main.findViewById(R.id.city_indicator).performClick();
        manage = run.follow(shadowOf(main).getNextStartedActivity());
        list = manage.findViewById(R.id.city_list_recycler_view);
        manage.findViewById(R.id.city_edit).performClick();
        run.settle(manage);
        assertEquals(View.GONE, manage.findViewById(R.id.add_city_layout).getVisibility());
        assertEquals(View.GONE, manage.findViewById(R.id.add_locate_city).getVisibility());
        View handle = list.getChildAt(0).findViewById(R.id.edit_drag_handle);
        int[] at = new int[2];
        int[] base = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(base);
        // Subtracting the list's window position from the handle's gives the touch point at the
        // handle's centre in the list's own coordinates.
        int x = at[0] - base[0] + handle.getWidth() / 2;
        int y = at[1] - base[1] + handle.getHeight() / 2;
        // Dragging one row height plus 20 px moves Beijing below Shanghai, and the new order is
        // written to cached_cities.
        drag(list, x, y, x, y + rowHeight + 20);
        run.settle(manage);
        assertEquals("[上海, 删除, 北京, 删除]", AppRun.texts(list).toString());
        assertEquals("CN31010000000000,CN11010000000000,", cachedCities(manage));

        list.getChildAt(1).findViewById(R.id.edit_delete_city).performClick();
        run.settle(manage);
        assertEquals("[上海, 删除]", AppRun.texts(list).toString());
        assertEquals("CN31010000000000,", cachedCities(manage));
        assertEquals(View.GONE, manage.findViewById(R.id.add_locate_city).getVisibility());

        manage.findViewById(R.id.city_edit).performClick();
        run.settle(manage);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.add_city_layout).getVisibility());
        View row = list.getChildAt(0);
        // A leftward swipe from x 300 to 100 across the row's middle scrolls the row by 80 px and
        // reveals a menu whose 删除 text is clicked next.
        drag(list, 300, rowHeight / 2, 100, rowHeight / 2);
        assertEquals(80, row.getScrollX());
        ArrayList<View> menu = new ArrayList<>();
        row.findViewsWithText(menu, "删除", View.FIND_VIEWS_WITH_TEXT);
        menu.get(0).performClick();
        run.settle(manage);
        // With one city left, the delete is refused with a toast, and both the list and the stored
        // codes stay as they were.
        assertEquals(manage.getString(R.string.delete_the_last_city_notice), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("CN31010000000000,", cachedCities(manage));
    }

    /**
     * Builds the texts of one row outside edit mode, joined the way List.toString joins them: a
     * high of 30 and a low of 20 give "30, °, /20, °, 删除".
     */
    private static String row(String code) {
        ForecastEntity today = WeatherUtils.getTodayDaily(LocationRepository.getInstance().getWeather(code)).getForecast();
        return today.getHigh() + ", °, /" + today.getLow() + ", °, 删除";
    }

    private static String cachedCities(Activity activity) {
        return activity.getSharedPreferences("com.weibo.sinaweather.city", 0).getString("cached_cities", null);
    }

    private static void tap(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Sends a down, eight evenly spaced moves and an up, so a drag from x 300 to 100 steps through
     * 275, 250 and so on down to 100.
     */
    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 8; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, fromY + (toY - fromY) * i / 8);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Down time and event time are both the current clock, and idling the main looper after each
     * event runs what that event posted before the next one is sent.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
