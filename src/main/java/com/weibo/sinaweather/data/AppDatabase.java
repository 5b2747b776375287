package com.weibo.sinaweather.data;

import android.arch.b.b.e;
import android.content.Context;

import com.weibo.sinaweather.data.dao.WeatherDao;

public abstract class AppDatabase extends e {
    private static volatile AppDatabase instance;

    public abstract WeatherDao weatherDao();

    /**
     * Double-checked lazy singleton. The volatile field makes a fully built instance visible to
     * other threads without taking the lock.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    if ("sina_weather.db".trim().length() == 0) {
                        throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    }
                    e.a_2 databaseBuilder = new e.a_2<>(context, AppDatabase.class, "sina_weather.db");
                    databaseBuilder.a = false;
                    // MIGRATION_WEATHER is registered here, so its table definition has to stay in
                    // step with the schema check in AppDatabase_Impl.
                    instance = (AppDatabase) databaseBuilder.a(WeatherMigrations.MIGRATION_WEATHER).a();
                }
            }
        }
        return instance;
    }
}
