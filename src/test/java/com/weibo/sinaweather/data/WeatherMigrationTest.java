/*
 * Builds a version 1 database file by hand, under the name AppDatabase opens, with one weather row
 * whose condition and daily columns hold JSON text. It then opens the file through
 * AppDatabase.getInstance and checks that the upgrade to version 2 keeps the row and that the
 * stored JSON still converts to entity fields.
 */
package com.weibo.sinaweather.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.weibo.sinaweather.data.entity.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Executors;

/** A version 1 database opened by AppDatabase.getInstance is migrated with its weather rows kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherMigrationTest {

    @Test
    public void migrationKeepsWeatherRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh test app may have no databases directory yet, and openOrCreateDatabase needs it
        // to exist.
        app.getDatabasePath("sina_weather.db").getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sina_weather.db"), null);
        v1.execSQL("CREATE TABLE city (city_code TEXT NOT NULL, city_name TEXT, PRIMARY KEY(city_code))");
        v1.execSQL("CREATE TABLE weather (city_code TEXT NOT NULL, city_name TEXT, time_zone REAL, condition TEXT, daily TEXT, "
                + "warning TEXT, hourly TEXT, PRIMARY KEY(city_code))");
        v1.execSQL("INSERT INTO weather VALUES ('CN44010000000000', '广州', 8, '{\"weather_desc\":\"阴\",\"temperature\":18}', "
                + "'[{\"forecast_day\":\"2030-12-16\"}]', '[]', NULL)");
        // Marking the file as schema version 1 makes the open take the upgrade path instead of
        // creating a new schema.
        v1.setVersion(1);
        v1.close();

        // The DAO query runs on a one-thread executor, off the main thread, and get() waits for
        // the rows.
        List<WeatherEntity> rows = Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance(app).weatherDao().getAll()).get();
        assertEquals(1, rows.size());
        assertEquals("广州", rows.get(0).getCityName());
        assertEquals(8f, rows.get(0).getTimeZone(), 0f);
        assertEquals("阴", rows.get(0).getCondition().getWeatherDesc());
        assertEquals("2030-12-16", rows.get(0).getDaily().get(0).getForecastDay());
        // A version of 2 after the open shows that the upgrade ran, rather than the file being
        // left at version 1.
        assertEquals(2, AppDatabase.getInstance(app).getOpenHelper().getReadableDatabase().getVersion());
    }
}
