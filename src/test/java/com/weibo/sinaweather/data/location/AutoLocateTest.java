/*
 * Opens the locate screen twice on a started app. With no device location, it shows the failure
 * text, hands over to city management and stores no city. After a GPS fix is simulated, it opens
 * the main screen, stores the located marker as the only city, records the nearest city code and
 * caches that city's weather from the server.
 */
package com.weibo.sinaweather.data.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.activity.CityManageActivity;
import com.weibo.sinaweather.activity.LocateActivity;
import com.weibo.sinaweather.activity.MainActivity;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;
import com.weibo.sinaweather.service.city.CityStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

/** The locate screen's LocationRepository.autoLocate: the device location's nearest city comes from the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoLocateTest {

    @Test
    public void locatingFindsNearestCityOrReportsFailure() throws Exception {
        AppRun run = AppRun.start(null);
        run.follow(new Intent(run.app, LocateActivity.class));
        // After a failed locate, the locate screen sits second to last, below the city management
        // screen it started.
        LocateActivity failed = (LocateActivity) run.screens.get(run.screens.size() - 2);
        assertEquals(failed.getString(R.string.locate_failure), ((TextView) failed.findViewById(R.id.locate_status_tv)).getText().toString());
        assertEquals(CityManageActivity.class, run.current().getClass());
        // A failed locate adds nothing to the stored city list.
        assertEquals(Collections.emptyList(), CityStore.getInstance().getCities());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.19);
        location.setLongitude(121.33);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager now reports this fix, so the second locate can find a nearest
        // city.
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        run.follow(new Intent(run.app, LocateActivity.class));
        assertEquals(MainActivity.class, run.current().getClass());
        // The stored list holds the "AUTOLOCATE" marker rather than a city code, and the real code
        // is kept apart as the located city.
        assertEquals(Collections.singletonList("AUTOLOCATE"), CityStore.getInstance().getCities());
        assertEquals("CN31010000000000", CityStore.getInstance().getLocatedCity());
        WeatherEntity weather = LocationRepository.getInstance().getWeather("CN31010000000000");
        assertEquals("上海", weather.getCityName());
        // The weather for a located city must also carry a vicinity.
        assertNotNull(weather.getVicinity());
        assertTrue(AppRun.texts(run.current().getWindow().getDecorView()).contains("上海"));
    }
}
