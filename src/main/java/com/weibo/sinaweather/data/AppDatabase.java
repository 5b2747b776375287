/*
 * Lazily builds one process-wide Room database stored in sina_weather.db and exposes its weather
 * DAO. Double-checked locking on the class with a volatile field means concurrent first callers
 * share a single instance.
 */
package com.weibo.sinaweather.data;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.weibo.sinaweather.data.dao.WeatherDao;

public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public abstract WeatherDao weatherDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    RoomDatabase.Builder<AppDatabase> databaseBuilder = Room.databaseBuilder(context, AppDatabase.class, "sina_weather.db");
                    // If no migration path exists for a stored schema version, Room rebuilds the
                    // database from scratch and drops its rows; the migration added below covers
                    // the step to the current version.
                    databaseBuilder.fallbackToDestructiveMigration();
                    instance = databaseBuilder.addMigrations(WeatherMigrations.MIGRATION_WEATHER).build();
                }
            }
        }
        return instance;
    }
}
