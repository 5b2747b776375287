package com.weibo.sinaweather.data.dao;

import android.arch.b.a.f;
import android.arch.b.b.b_2;
import android.arch.b.b.e;
import android.arch.b.b.h;
import android.arch.b.b.i;
import android.database.Cursor;

import com.weibo.sinaweather.data.entity.weather.WeatherConverters;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WeatherDaoImpl implements WeatherDao {
    private final e __db;

    private final b_2 __insertionAdapterOfWeatherEntity;

    private final i __preparedStmtOfDeleteByCityCode;

    public WeatherDaoImpl(e __db) {
        this.__db = __db;
        this.__insertionAdapterOfWeatherEntity = new b_2(__db) {
            @Override
            public final String a() {
                // On a unique-key clash SQLite deletes the old row and writes this one. The column
                // order here must match bind indexes 1 to 7 below.
                return "INSERT OR REPLACE INTO `weather`(`city_code`,`city_name`,`time_zone`,`condition`,`daily`,`warning`,`hourly`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public final void a(f stmt, Object entity) {
                WeatherEntity value = (WeatherEntity) entity;
                // Each nullable string takes the index-only call, so no null reaches the
                // two-argument overload.
                if (value.getCityCode() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getCityCode());
                }
                if (value.getCityName() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getCityName());
                }
                // No null branch here, because getAll reads the time zone back with getFloat.
                stmt.a(3, value.getTimeZone());
                final String _tmp;
                // Nested objects are stored as strings. The matching from* converter in getAll
                // must parse the same format.
                _tmp = WeatherConverters.toConditionString(value.getCondition());
                if (_tmp == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = WeatherConverters.toDailyEntityString(value.getDaily());
                if (_tmp_1 == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = WeatherConverters.toWarningString(value.getWarnings());
                if (_tmp_2 == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = WeatherConverters.toHourlyEntityString(value.getHourly());
                if (_tmp_3 == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, _tmp_3);
                }
            }
        };
        this.__preparedStmtOfDeleteByCityCode = new i(__db) {
            @Override
            public final String a() {
                // "==" is equality in SQLite. A null city code matches no row, because NULL ==
                // NULL is not true.
                final String _query = "DELETE FROM weather WHERE city_code == ?";
                return _query;
            }
        };
    }

    @Override
    public final long[] insert(final WeatherEntity... cases) {
        this.__db.c();
        try {
            final long[] _result = this.__insertionAdapterOfWeatherEntity.a(cases);
            // Reached only if every entity was written. An exception skips it, but the finally
            // call still runs.
            this.__db.e();
            return _result;
        } finally {
            this.__db.d();
        }
    }

    @Override
    public final void deleteByCityCode(final String cityCode) {
        final f _stmt = this.__preparedStmtOfDeleteByCityCode.b();
        this.__db.c();
        try {
            if (cityCode == null) {
                _stmt.a(1);
            } else {
                _stmt.a(1, cityCode);
            }
            _stmt.a();
            this.__db.e();
        } finally {
            this.__db.d();
            // The statement from the start is handed back even when executing it throws.
            this.__preparedStmtOfDeleteByCityCode.a(_stmt);
        }
    }

    @Override
    public final List<WeatherEntity> getAll() {
        final String _sql = "SELECT * FROM weather";
        final h _statement = h.a(_sql);
        this.__db.b();
        final Cursor _cursor = this.__db.b.a().a(_statement);
        try {
            // Each lookup throws if the column is missing, so a renamed column must be renamed
            // here too.
            final int _cursorIndexOfCityCode = _cursor.getColumnIndexOrThrow("city_code");
            final int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
            final int _cursorIndexOfTimeZone = _cursor.getColumnIndexOrThrow("time_zone");
            final int _cursorIndexOfCondition = _cursor.getColumnIndexOrThrow("condition");
            final int _cursorIndexOfDaily = _cursor.getColumnIndexOrThrow("daily");
            // The column is "warning" while the entity field is warnings.
            final int _cursorIndexOfWarnings = _cursor.getColumnIndexOrThrow("warning");
            final int _cursorIndexOfHourly = _cursor.getColumnIndexOrThrow("hourly");
            // Sized from the row count so the list does not grow while filling.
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
                // getString yields null for a NULL column, so every from* converter must accept
                // null.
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
            // The cursor is closed first, then the statement is released, even if mapping threw.
            _cursor.close();
            _statement.b();
        }
    }
}
