/*
 * Checks that with location off from first start, LocateActivity shows the location-off notice
 * right after the guide. The notice's negative button finishes LocateActivity and opens city
 * management.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocateServiceOffTest {

    @Test
    public void withTheServiceOffTheNoticeOffersSettingsAndDoLaterOpensCityManagement() throws Exception {
        AppRun run = AppRun.start(null);
        // Location is disabled before the guide is left, so the screen leaveGuide returns is
        // LocateActivity itself, holding the notice under tag dialog.
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Activity locate = LocateActivityTest.leaveGuide(run);
        assertEquals(LocateActivity.class, locate.getClass());
        DialogFragment notice = (DialogFragment) ((FragmentActivity) locate).getSupportFragmentManager().findFragmentByTag("dialog");
        View window = notice.getDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(window).contains(locate.getString(R.string.location_service_off)));

        // The negative button must start CityManageActivity and finish LocateActivity, with no
        // settings request in between.
        window.findViewById(R.id.dialog_negative_bt).performClick();
        Activity manage = run.followNext();
        assertEquals(CityManageActivity.class, manage.getClass());
        assertTrue(locate.isFinishing());
    }
}
