/*
 * Seeds config and city preferences as an older install would leave them, with the guide seen, the
 * agreement accepted and two cached cities, then starts the app. It checks that the app goes
 * straight to the main screen, rewrites version_code to the current value and keeps noti_citycode.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;

import com.weibo.sinaweather.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartWithCityTest {

    @Test
    public void startWithStoredCitiesAfterAnUpgradeFrom104OpensMainActivityAndKeepsTheNotificationCity() throws Exception {
        // The preference files are written before AppRun.start so the launch finds them.
        AppRun.writePrefs("com.weibo.sinaweather.config", "<float name=\"version_code\" value=\"1.04\" />"
                + "<boolean name=\"show_guide\" value=\"false\" /><boolean name=\"accepted_user_agreement\" value=\"true\" />"
                + "<boolean name=\"first_request_permission\" value=\"false\" />");
        AppRun.writePrefs("com.weibo.sinaweather.city",
                "<string name=\"cached_cities\">CN11010000000000,CN31010000000000,</string><string name=\"noti_citycode\">CN31010000000000</string>");
        AppRun run = AppRun.start(null);
        assertEquals(StarterActivity.class, run.screens.get(0).getClass());
        assertEquals(MainActivity.class, run.current().getClass());
        // A zero delta demands the exact new version value, so the old 1.04 must have been
        // replaced.
        assertEquals(1.059f, run.app.getSharedPreferences("com.weibo.sinaweather.config", 0).getFloat("version_code", 0), 0f);
        assertEquals("CN31010000000000", run.app.getSharedPreferences("com.weibo.sinaweather.city", 0).getString("noti_citycode", null));
    }
}
