/*
 * Implements weather storage on a Room database with hand-written SQLite statements. An insert
 * binds each entity's seven columns, turning the condition, daily, warning and hourly objects into
 * strings through WeatherConverters. A read runs a full-table query and turns those strings back
 * into objects. Inserts and deletes each run in their own transaction, which commits only if the
 * statement finishes without throwing. The delete statement is shared and must be acquired and
 * released around each use.
 */
package com.weibo.sinaweather.data.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.weibo.sinaweather.data.entity.weather.WeatherConverters;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WeatherDaoImpl implements WeatherDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<WeatherEntity> __insertionAdapterOfWeatherEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByCityCode;

    public WeatherDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Built once per DAO; the adapter compiles the text from createQuery and calls bind once
        // for each entity passed to insert.
        this.__insertionAdapterOfWeatherEntity = new EntityInsertionAdapter<WeatherEntity>(__db) {
            @Override
            public final String createQuery() {
                // INSERT OR REPLACE makes a row that conflicts with an existing key overwrite that
                // row instead of failing the insert.
                return "INSERT OR REPLACE INTO `weather`(`city_code`,`city_name`,`time_zone`,`condition`,`daily`,`warning`,`hourly`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, WeatherEntity value) {
                // Placeholders are 1-based and follow the column order in the INSERT text; null
                // strings need bindNull because bindString rejects null.
                if (value.getCityCode() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCityCode());
                }
                if (value.getCityName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCityName());
                }
                // Primitive, so there is no null case; it is stored as a floating-point value and
                // read back with getFloat in getAll.
                stmt.bindDouble(3, value.getTimeZone());
                final String _tmp;
                // If the converter yields null, the column gets SQL NULL rather than a string.
                _tmp = WeatherConverters.toConditionString(value.getCondition());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = WeatherConverters.toDailyEntityString(value.getDaily());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = WeatherConverters.toWarningString(value.getWarnings());
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = WeatherConverters.toHourlyEntityString(value.getHourly());
                if (_tmp_3 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_3);
                }
            }
        };
        // Compiled on first use and then reused across calls through acquire and release.
        this.__preparedStmtOfDeleteByCityCode = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                final String _query = "DELETE FROM weather WHERE city_code == ?";
                return _query;
            }
        };
    }

    @Override
    public final long[] insert(final WeatherEntity... cases) {
        // All entities go in one transaction, so a failure partway rolls back the earlier rows of
        // this call; endTransaction in finally commits only if setTransactionSuccessful was
        // reached.
        this.__db.beginTransaction();
        try {
            // One row id per entity, in argument order; for example, two entities give a
            // two-element array.
            final long[] _result = this.__insertionAdapterOfWeatherEntity.insertAndReturnIdsArray(cases);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final void deleteByCityCode(final String cityCode) {
        // Acquired before the transaction and released in finally, so the shared statement goes
        // back even when execution throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByCityCode.acquire();
        this.__db.beginTransaction();
        try {
            // A null code binds SQL NULL, and since == never matches NULL, no row is deleted.
            if (cityCode == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, cityCode);
            }
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByCityCode.release(_stmt);
        }
    }

    @Override
    public final List<WeatherEntity> getAll() {
        final String _sql = "SELECT * FROM weather";
        // The query takes no bind arguments; the pooled query object is released in finally, after
        // the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Indexes are looked up once by name, so the column order of SELECT * does not matter;
            // a missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
            final int _cursorIndexOfCityCode = _cursor.getColumnIndexOrThrow("city_code");
            final int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
            final int _cursorIndexOfTimeZone = _cursor.getColumnIndexOrThrow("time_zone");
            final int _cursorIndexOfCondition = _cursor.getColumnIndexOrThrow("condition");
            final int _cursorIndexOfDaily = _cursor.getColumnIndexOrThrow("daily");
            final int _cursorIndexOfWarnings = _cursor.getColumnIndexOrThrow("warning");
            final int _cursorIndexOfHourly = _cursor.getColumnIndexOrThrow("hourly");
            // Sized to the row count up front; an empty table gives an empty list, not null.
            final List<WeatherEntity> _result = new ArrayList<WeatherEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WeatherEntity _item;
                _item = new WeatherEntity();
                final String _tmpCityCode;
                _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
                _item.setCityCode(_tmpCityCode);
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _item.setCityName(_tmpCityName);
                final float _tmpTimeZone;
                _tmpTimeZone = _cursor.getFloat(_cursorIndexOfTimeZone);
                _item.setTimeZone(_tmpTimeZone);
                final String _tmp;
                // The raw stored string goes to the converter, which rebuilds the nested object; a
                // NULL column arrives here as a null string.
                _tmp = _cursor.getString(_cursorIndexOfCondition);
                _item.setCondition(WeatherConverters.fromConditionString(_tmp));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfDaily);
                _item.setDaily(WeatherConverters.fromDailyEntityString(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfWarnings);
                _item.setWarnings(WeatherConverters.fromWarningString(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfHourly);
                _item.setHourly(WeatherConverters.fromHourlyEntityString(_tmp_3));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
