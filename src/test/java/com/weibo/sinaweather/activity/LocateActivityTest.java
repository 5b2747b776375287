/*
 * Checks the first-start path. After the guide is left, a simulated GPS fix is resolved through
 * the server to a city, and MainActivity opens on it. The saved city list and the located code are
 * then read back from preferences. leaveGuide is shared with the other locate tests, which start
 * from the same guide.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocateActivityTest {

    /** Leaves the guide of a first start as a user does; returns the screen it opens. */
    static Activity leaveGuide(AppRun run) throws Exception {
        // Jumps to the last guide page. Only a laid-out page whose bt_group is visible gets the
        // clicks, and on it the agreement checkbox is ticked before the experience button is
        // pressed.
        Activity guide = run.current();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        run.settle(guide);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.bt_group).getVisibility() == View.VISIBLE) {
                page.findViewById(R.id.user_agreement_checkbox).performClick();
                page.findViewById(R.id.experience_app_bt).performClick();
            }
        }
        return run.followNext();
    }

    @Test
    public void aDeviceLocationIsLocatedThroughTheServerAndOpensMainActivityOnThatCity() throws Exception {
        AppRun run = AppRun.start(null);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setTime(System.currentTimeMillis());
        // The fix is put in place before the guide is left, so it already exists when the locate
        // screen runs.
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        Activity shown = leaveGuide(run);
        // Index 2 of run.screens is the third screen started in this run, and it must be
        // LocateActivity showing success. shown is the screen that leaveGuide followed to.
        Activity locate = run.screens.get(2);
        assertEquals(LocateActivity.class, locate.getClass());
        assertEquals(locate.getString(R.string.locate_success), ((TextView) locate.findViewById(R.id.locate_status_tv)).getText().toString());
        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(AppRun.texts(shown.findViewById(R.id.city_indicator)).contains("上海"));
        SharedPreferences prefs = shown.getSharedPreferences("com.weibo.sinaweather.city", 0);
        // The saved list here is the single entry AUTOLOCATE followed by a comma. The resolved
        // code for Shanghai is stored separately under locate_citycode.
        assertEquals("AUTOLOCATE,", prefs.getString("cached_cities", null));
        assertEquals("CN31010000000000", prefs.getString("locate_citycode", null));
    }
}
