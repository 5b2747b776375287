/*
 * Holds the single migration, from one version below the current schema to the current one, which
 * rebuilds the weather table and copies its rows across.
 */
package com.weibo.sinaweather.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public final class WeatherMigrations {
    // Rebuilds the weather table with the current schema, keeping its rows.
    static final Migration MIGRATION_WEATHER = new Migration(AppDatabase_Impl.SCHEMA_VERSION - 1, AppDatabase_Impl.SCHEMA_VERSION) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `weather_copy` (`city_code` TEXT NOT NULL, `city_name` TEXT, `time_zone` REAL NOT NULL, `condition` TEXT, `daily` TEXT, `warning` TEXT, `hourly` TEXT, PRIMARY KEY(`city_code`))");
            // insert or replace keeps one row per city_code. Every listed column must already
            // exist in the old table, or the migration fails.
            database.execSQL("insert or replace into weather_copy(city_code,city_name,time_zone,condition,daily,warning,hourly) select city_code,city_name,time_zone,condition,daily,warning,hourly from weather;");
            database.execSQL("DROP TABLE IF EXISTS weather;");
            // Renaming the copy last leaves a table named weather with the layout that
            // validateMigration expects.
            database.execSQL("ALTER TABLE weather_copy RENAME TO weather;");
        }
    };
}
