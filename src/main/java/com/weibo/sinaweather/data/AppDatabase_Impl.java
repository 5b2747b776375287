package com.weibo.sinaweather.data;

import android.arch.b.b.g;
import android.content.Context;
import android.util.Log;

import com.weibo.sinaweather.data.dao.WeatherDao;
import com.weibo.sinaweather.data.dao.WeatherDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    private volatile WeatherDao weatherDao;

    @Override
    public final android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
        g openHelper = new g(configuration, new g.a_2() {
            @Override
            public final void a(android.arch.b.a.b_2 database) {
                // Drops both tables, and IF EXISTS makes this safe when a table is absent.
                database.c("DROP TABLE IF EXISTS `city`");
                database.c("DROP TABLE IF EXISTS `weather`");
            }

            @Override
            public final void b(android.arch.b.a.b_2 database) {
                // city and weather are both keyed by city_code. Any column change here must be
                // mirrored in the expected columns below and in WeatherMigrations.
                database.c("CREATE TABLE IF NOT EXISTS `city` (`city_code` TEXT NOT NULL, `city_name` TEXT, PRIMARY KEY(`city_code`))");
                database.c("CREATE TABLE IF NOT EXISTS `weather` (`city_code` TEXT NOT NULL, `city_name` TEXT, `time_zone` REAL NOT NULL, `condition` TEXT, `daily` TEXT, `warning` TEXT, `hourly` TEXT, PRIMARY KEY(`city_code`))");
                database.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash is the same string as the first hash passed to the helper below.
                // Both must change together with the schema.
                database.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"688d0680a3b622cfe4a797c699a21642\")");
            }

            @Override
            public final void a() {
                // The registered callbacks' hooks do nothing here.
                if (AppDatabase_Impl.this.e_3 != null) {
                    int size = AppDatabase_Impl.this.e_3.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.e_3.get(i);
                    }
                }
            }

            @Override
            public final void c(android.arch.b.a.b_2 database) {
                // The database is stored before the tracker is set up, and callbacks run after.
                AppDatabase_Impl.this.a = database;
                initInvalidationTracker(AppDatabase_Impl.this, database);
                if (AppDatabase_Impl.this.e_3 != null) {
                    int size = AppDatabase_Impl.this.e_3.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.e_3.get(i);
                    }
                }
            }

            @Override
            public final void d(android.arch.b.a.b_2 database) {
                // Checks the live columns of each table against the expected set and throws an
                // IllegalStateException showing both sets on any mismatch. The flag is true
                // exactly for the NOT NULL columns, and only city_code has 1 as the primary key.
                HashMap<String, android.arch.b.b.b.a_2.a_3> hashMap = new HashMap<>(2);
                hashMap.put("city_code", new android.arch.b.b.b.a_2.a_3("city_code", "TEXT", true, 1));
                hashMap.put("city_name", new android.arch.b.b.b.a_2.a_3("city_name", "TEXT", false, 0));
                HashSet<android.arch.b.b.b.a_2.b_2> hashSet = new HashSet<>(0);
                android.arch.b.b.b.a_2 expectedCity = new android.arch.b.b.b.a_2("city", hashMap, hashSet, new HashSet<android.arch.b.b.b.a_2.d>(0));
                android.arch.b.b.b.a_2 foundCity = android.arch.b.b.b.a_2.a(database, "city");
                if (!expectedCity.equals(foundCity)) {
                    StringBuilder stringBuilder = new StringBuilder("Migration didn't properly handle city(com.weibo.sinaweather.data.entity.city.CityEntity).\n Expected:\n");
                    stringBuilder.append(expectedCity);
                    stringBuilder.append("\n Found:\n");
                    stringBuilder.append(foundCity);
                    throw new IllegalStateException(stringBuilder.toString());
                }
                // Must list the same seven columns as the weather CREATE above and weather_copy in
                // WeatherMigrations.
                hashMap = new HashMap<>(7);
                hashMap.put("city_code", new android.arch.b.b.b.a_2.a_3("city_code", "TEXT", true, 1));
                hashMap.put("city_name", new android.arch.b.b.b.a_2.a_3("city_name", "TEXT", false, 0));
                hashMap.put("time_zone", new android.arch.b.b.b.a_2.a_3("time_zone", "REAL", true, 0));
                hashMap.put("condition", new android.arch.b.b.b.a_2.a_3("condition", "TEXT", false, 0));
                hashMap.put("daily", new android.arch.b.b.b.a_2.a_3("daily", "TEXT", false, 0));
                hashMap.put("warning", new android.arch.b.b.b.a_2.a_3("warning", "TEXT", false, 0));
                hashMap.put("hourly", new android.arch.b.b.b.a_2.a_3("hourly", "TEXT", false, 0));
                hashSet = new HashSet<>(0);
                android.arch.b.b.b.a_2 expectedWeather = new android.arch.b.b.b.a_2("weather", hashMap, hashSet, new HashSet<android.arch.b.b.b.a_2.d>(0));
                android.arch.b.b.b.a_2 foundWeather = android.arch.b.b.b.a_2.a(database, "weather");
                if (!expectedWeather.equals(foundWeather)) {
                    StringBuilder stringBuilder2 = new StringBuilder("Migration didn't properly handle weather(com.weibo.sinaweather.data.entity.weather.WeatherEntity).\n Expected:\n");
                    stringBuilder2.append(expectedWeather);
                    stringBuilder2.append("\n Found:\n");
                    stringBuilder2.append(foundWeather);
                    throw new IllegalStateException(stringBuilder2.toString());
                }
            }
        }, "688d0680a3b622cfe4a797c699a21642", "fee31bba6c8613d15ccbb9006d4e2d2a");
        Context context = configuration.b;
        android.arch.b.a.c_2.b_2.a_2 builder = new android.arch.b.a.c_2.b_2.a_2(context);
        builder.b = configuration.c;
        builder.c = openHelper;
        // openHelper was assigned just above, so this first check cannot fail here.
        if (builder.c == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        } else if (builder.a != null) {
            return configuration.a.a(new android.arch.b.a.c_2.b_2(builder.a, builder.b, builder.c));
        } else {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
    }

    @Override
    public final android.arch.b.b.c_2 a() {
        // Only these two tables are tracked for changes.
        return new android.arch.b.b.c_2(this, new String[]{"city", "weather"});
    }

    @Override
    public final WeatherDao weatherDao() {
        // Lazy creation with a double check. The volatile field lets later reads skip the lock.
        if (this.weatherDao != null) {
            return this.weatherDao;
        }
        synchronized (this) {
            if (this.weatherDao == null) {
                this.weatherDao = new WeatherDaoImpl(this);
            }
        }
        return this.weatherDao;
    }

    // Sets up the temp modification-log table and triggers once per database.
    static void initInvalidationTracker(AppDatabase_Impl impl, android.arch.b.a.b_2 db) {
        android.arch.b.b.c_2 tracker = impl.c;
        // Locking the tracker stops two opens from both creating the temp table. A second call
        // only logs and returns.
        synchronized (tracker) {
            if (tracker.d) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
                return;
            }
            db.a();
            try {
                // Keeps temp tables in memory and turns on recursive triggers before the log table
                // is created.
                db.c("PRAGMA temp_store = MEMORY;");
                db.c("PRAGMA recursive_triggers='ON';");
                db.c("CREATE TEMP TABLE room_table_modification_log(version INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER)");
                db.c();
            } finally {
                // Runs even when a statement above throws, so the surrounding bracket is always
                // closed.
                db.b();
            }
            tracker.a(db);
            // Prepares a statement that keeps only the newest log row for each table_id.
            tracker.e = db.a("DELETE FROM room_table_modification_log WHERE version NOT IN( SELECT MAX(version) FROM room_table_modification_log GROUP BY table_id)");
            // Set only after every step above succeeds, so a throw leaves the tracker
            // uninitialised.
            tracker.d = true;
            return;
        }
    }
}
