/*
 * Concrete Room database that defines the city and weather tables, both keyed by city_code, and
 * serves the weather DAO. createOpenHelper plugs a delegate into the SQLite open helper. When the
 * database is first created, the delegate creates the tables and records an identity hash. After a
 * migration, it checks the resulting tables against the expected column layout. On every open, it
 * stores the database handle and starts invalidation tracking before running the registered
 * callbacks. The DAO is created lazily, once per database object.
 */
package com.weibo.sinaweather.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.weibo.sinaweather.data.dao.WeatherDao;
import com.weibo.sinaweather.data.dao.WeatherDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    // The schema version, shared by the open helper below and by WeatherMigrations.
    static final int SCHEMA_VERSION = 2;

    /**
     * Created lazily by weatherDao(); volatile so that the unlocked fast-path read sees a fully
     * built instance.
     */
    private volatile WeatherDao weatherDao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Room checks the hash stored in room_master_table against the two strings passed after
        // this delegate, so the CREATE statements, the inserted hash and those strings must stay
        // in step.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(SCHEMA_VERSION) {
            @Override
            protected final void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `city`");
                database.execSQL("DROP TABLE IF EXISTS `weather`");
            }

            @Override
            protected final void createAllTables(SupportSQLiteDatabase database) {
                // city_code is the primary key of both tables, so each city has at most one row in
                // city and one in weather. The weather column set here must match
                // validateMigration and WeatherMigrations.
                database.execSQL("CREATE TABLE IF NOT EXISTS `city` (`city_code` TEXT NOT NULL, `city_name` TEXT, PRIMARY KEY(`city_code`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `weather` (`city_code` TEXT NOT NULL, `city_name` TEXT, `time_zone` REAL NOT NULL, `condition` TEXT, `daily` TEXT, `warning` TEXT, `hourly` TEXT, PRIMARY KEY(`city_code`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 holds the identity hash that is read back on later opens.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"688d0680a3b622cfe4a797c699a21642\")");
            }

            @Override
            protected final void onCreate(SupportSQLiteDatabase database) {
                // Runs the registered callbacks' hooks.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    // Skipped when no callback list is set.
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            protected final void onOpen(SupportSQLiteDatabase database) {
                // Stored first, so that the tracker setup and the callbacks find the open database
                // on this object.
                AppDatabase_Impl.this.mDatabase = database;
                internalInitInvalidationTracker(database);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            protected final void validateMigration(SupportSQLiteDatabase database) {
                // Builds the expected layout for city. Column takes a name, a declared type, a
                // not-null flag and a primary-key position (1 for the key, 0 otherwise).
                HashMap<String, TableInfo.Column> columns = new HashMap<>(2);
                columns.put("city_code", new TableInfo.Column("city_code", "TEXT", true, 1));
                columns.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                TableInfo expectedCity = new TableInfo("city", columns, foreignKeys, new HashSet<TableInfo.Index>(0));
                TableInfo foundCity = TableInfo.read(database, "city");
                // Any difference in columns, types, nullability, keys, foreign keys or indexes
                // fails the open with an exception that shows both layouts.
                if (!expectedCity.equals(foundCity)) {
                    StringBuilder stringBuilder = new StringBuilder("Migration didn't properly handle city(com.weibo.sinaweather.data.entity.city.CityEntity).\n Expected:\n");
                    stringBuilder.append(expectedCity);
                    stringBuilder.append("\n Found:\n");
                    stringBuilder.append(foundCity);
                    throw new IllegalStateException(stringBuilder.toString());
                }
                // Same check for weather, where time_zone is the only NOT NULL column besides the
                // key.
                columns = new HashMap<>(7);
                columns.put("city_code", new TableInfo.Column("city_code", "TEXT", true, 1));
                columns.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0));
                columns.put("time_zone", new TableInfo.Column("time_zone", "REAL", true, 0));
                columns.put("condition", new TableInfo.Column("condition", "TEXT", false, 0));
                columns.put("daily", new TableInfo.Column("daily", "TEXT", false, 0));
                columns.put("warning", new TableInfo.Column("warning", "TEXT", false, 0));
                columns.put("hourly", new TableInfo.Column("hourly", "TEXT", false, 0));
                foreignKeys = new HashSet<>(0);
                TableInfo expectedWeather = new TableInfo("weather", columns, foreignKeys, new HashSet<TableInfo.Index>(0));
                TableInfo foundWeather = TableInfo.read(database, "weather");
                if (!expectedWeather.equals(foundWeather)) {
                    StringBuilder stringBuilder2 = new StringBuilder("Migration didn't properly handle weather(com.weibo.sinaweather.data.entity.weather.WeatherEntity).\n Expected:\n");
                    stringBuilder2.append(expectedWeather);
                    stringBuilder2.append("\n Found:\n");
                    stringBuilder2.append(foundWeather);
                    throw new IllegalStateException(stringBuilder2.toString());
                }
            }
        }, "688d0680a3b622cfe4a797c699a21642", "fee31bba6c8613d15ccbb9006d4e2d2a");
        // The configuration's own helper factory creates the real SQLite helper. The Room helper
        // is its callback, so create, upgrade and open events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // Only these two tables are watched for changes.
        return new InvalidationTracker(this, new String[]{"city", "weather"});
    }

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, since this builder doesn't allow main-thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Both tables are emptied in one transaction, so a failure leaves neither table
            // half-cleared.
            database.execSQL("DELETE FROM `city`");
            database.execSQL("DELETE FROM `weather`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, the write-ahead log is checkpointed. The file is
            // vacuumed to give back freed space only if no outer transaction is still open,
            // because VACUUM cannot run inside a transaction.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final WeatherDao weatherDao() {
        // Fast path without locking; the synchronized block checks again, so only one
        // WeatherDaoImpl is made per database.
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
}
