/*
 * Covers locating with no device fix. LocateActivity shows failure, finishes, and leaves city
 * management open. Closing management is refused while no city exists. With location turned off,
 * adding a located city shows a notice, and its positive button opens location settings for
 * result. Turning location on, simulating a network fix and returning from settings then opens
 * MainActivity on the located city.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.service.location.LocationHelper;
import com.weibo.sinaweather.service.location.LocationObservable;
import com.weibo.sinaweather.service.location.LocationResult;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocateFailureTest {

    @Test
    public void withoutALocationCityManagementOpensAndLocatesOnceTheServiceIsOn() throws Exception {
        AppRun run = AppRun.start(null);
        Activity manage = LocateActivityTest.leaveGuide(run);
        Activity locate = run.screens.get(2);
        assertEquals(locate.getString(R.string.locate_failure), ((TextView) locate.findViewById(R.id.locate_status_tv)).getText().toString());
        assertTrue(locate.isFinishing());
        assertEquals(CityManageActivity.class, manage.getClass());
        // Two subscribers share one LocationObservable. After the first is disposed and the main
        // looper idles, the second must still receive an error and no completion, so one disposal
        // does not end the request for the other.
        LocationObservable request = new LocationObservable(LocationHelper.getInstance(run.app));
        TestObserver<LocationResult> first = request.test(), second = request.test();
        first.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        second.assertError(Exception.class);
        second.assertNotComplete();

        // With no city saved, city_close only shows the add-at-least-one-city toast, and the
        // activity stays open.
        manage.findViewById(R.id.city_close).performClick();
        assertEquals(manage.getString(R.string.add_at_least_one_city), ShadowToast.getTextOfLatestToast());
        assertFalse(manage.isFinishing());

        ShadowLocationManager device = shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE));
        // Location is disabled before the click, so add_locate_city shows the notice tagged dialog
        // with the location-off text.
        device.setLocationEnabled(false);
        manage.findViewById(R.id.add_locate_city).performClick();
        run.settle(manage);
        DialogFragment notice = (DialogFragment) ((FragmentActivity) manage).getSupportFragmentManager().findFragmentByTag("dialog");
        View window = notice.getDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(window).contains(manage.getString(R.string.location_service_off)));
        // The positive button must dismiss the notice and start ACTION_LOCATION_SOURCE_SETTINGS
        // for result with request code 602.
        window.findViewById(R.id.dialog_positive_bt).performClick();
        run.settle(manage);
        assertFalse(notice.isAdded());
        ShadowActivity.IntentForResult settings = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(602, settings.requestCode);
        // Takes the next start recorded on the application object off its queue.
        shadowOf(run.app).getNextStartedActivity();

        // Location is switched back on and a Beijing network fix is simulated before the settings
        // result arrives. The RESULT_OK then leads to MainActivity, whose intent carries
        // AUTOLOCATE as city code rather than a resolved code.
        device.setLocationEnabled(true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setTime(System.currentTimeMillis());
        device.simulateLocation(location);
        shadowOf(manage).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Activity shown = run.followNext();
        assertTrue(manage.isFinishing());
        assertEquals(MainActivity.class, shown.getClass());
        assertEquals("AUTOLOCATE", shown.getIntent().getStringExtra("intent.sw.extra.CITY_CODE"));
        assertTrue(AppRun.texts(shown.findViewById(R.id.city_indicator)).contains("北京"));
    }
}
