/*
 * Starts the app with one stored city and compares the main page's texts and the database row
 * against what the server returns for that city. It then empties the memory cache and calls
 * refreshCities to show that the weather is read back from the database. Finally it adds a city
 * code the server does not know and expects only the failure callback and no cached weather.
 */
package com.weibo.sinaweather.data.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.data.AppDatabase;
import com.weibo.sinaweather.data.cache.WeatherCache;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;
import com.weibo.sinaweather.data.model2.NamedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

/** A start with 北京 stored: its weather comes from the server onto the main page and into the database. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CityWeatherStartTest {

    /**
     * Fetches the server's answer directly for comparison, using the base URL in the sw.server
     * property; the body is zlib-deflated, so it is read through InflaterInputStream before
     * parsing.
     */
    static JsonObject serverWeather(String code) throws Exception {
        URL url = new URL(System.getProperty("sw.server") + "/weather?city_code=" + code);
        try (InputStreamReader in = new InputStreamReader(new InflaterInputStream(url.openStream()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    @Test
    public void storedCityWeatherReachesPageAndDatabaseAndIsReadBack() throws Exception {
        AppRun run = AppRun.start("CN11010000000000");
        JsonObject condition = serverWeather("CN11010000000000").getAsJsonObject("condition");
        List<String> texts = AppRun.texts(run.current().getWindow().getDecorView());
        // texts.toString() is the failure message, so a miss lists every text found on the page.
        assertTrue(texts.toString(), texts.contains("北京"));
        assertTrue(texts.contains(condition.get("weather_desc").getAsString()));
        // Humidity is shown as the number followed by a percent sign, so 28 is shown as "28%".
        assertTrue(texts.contains(condition.get("humidity").getAsInt() + "%"));
        JsonObject aqi = condition.getAsJsonObject("aqi");
        // AQI is shown as value, a space, then level, so a value of 86 gives "86 " followed by the
        // level text.
        assertTrue(texts.contains(aqi.get("value").getAsInt() + " " + aqi.get("level").getAsString()));

        LocationRepository repository = LocationRepository.getInstance();
        // The DAO query runs off the main thread, and get() blocks until the rows are back.
        List<WeatherEntity> rows = Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance(run.app).weatherDao().getAll()).get();
        assertEquals(1, rows.size());
        assertEquals("北京", rows.get(0).getCityName());
        assertEquals(condition.get("humidity").getAsInt(), rows.get(0).getCondition().getHumidity());
        // The successful fetch also records a refresh time under the city code.
        assertTrue(repository.lastRefreshTimes.containsKey("CN11010000000000"));

        // the next start's refreshCities fills the emptied memory cache from the database
        WeatherCache.getInstance().entities = new HashMap<>();
        repository.refreshCities();
        // Settling runs the work that refreshCities posted, so the database read has finished
        // before getWeather is called.
        run.settle(run.current());
        WeatherEntity readBack = repository.getWeather("CN11010000000000");
        assertEquals("北京", readBack.getCityName());
        // Comparing the daily list size with the row read earlier shows the whole list came back,
        // not only the condition.
        assertEquals(rows.get(0).getDaily().size(), readBack.getDaily().size());
        assertEquals(condition.get("weather_desc").getAsString(), readBack.getCondition().getWeatherDesc());

        List<String> results = new ArrayList<>();
        NamedItem unknown = new NamedItem();
        unknown.cityCode = "CN99990000000000";
        unknown.cityName = "无此城";
        // The callbacks append to results, so the test can see which ones ran and how often.
        repository.addCity(unknown, new LocationRepository.CityCallback() {
            @Override
            public void onSuccess(String code) {
                results.add("success " + code);
            }

            @Override
            public void onFailure(String code) {
                results.add("failure " + code);
            }
        });
        run.settle(run.current());
        // Exactly one callback is expected: onFailure with the unknown code, and no success entry.
        assertEquals("[failure CN99990000000000]", results.toString());
        // A failed add leaves no weather in the repository for that code.
        assertNull(repository.getWeather("CN99990000000000"));
    }
}
