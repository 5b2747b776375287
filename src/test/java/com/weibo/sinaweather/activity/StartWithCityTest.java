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
    public void startWithAStoredCityOpensMainActivity() throws Exception {
        AppRun run = AppRun.start("CN11010000000000");
        assertEquals(StarterActivity.class, run.screens.get(0).getClass());
        assertEquals(MainActivity.class, run.current().getClass());
    }
}
