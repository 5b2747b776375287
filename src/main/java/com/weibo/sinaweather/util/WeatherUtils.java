/*
 * Helpers that turn stored weather data into what the screens show. They pick today's forecast
 * from the daily list, choose icon resources for weather codes and temperature digits, and check
 * that a weather record names a city. Icon lookup goes through mapIconIndex, which folds weather
 * codes into slots 0 to 44 of a resource array, with night variants for four daytime codes.
 */
package com.weibo.sinaweather.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.entity.weather.DailyEntity;
import com.weibo.sinaweather.data.entity.weather.WeatherEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class WeatherUtils {
    /**
     * Returns the daily entry dated today, or the first entry when none matches. Returns null when
     * the record is null, or its list is null or empty.
     */
    public static DailyEntity getTodayDaily(WeatherEntity weatherEntity) {
        List days;
        if (weatherEntity == null || weatherEntity.getDaily() == null) {
            days = null;
        }
        else {
            final List<DailyEntity> daily = weatherEntity.getDaily();
            days = new ArrayList();
            int index = findTodayIndex(weatherEntity.getDaily());
            if (index == -1) {
                index = 0;
            }
            int count;
            // count ends the loop after one pass, so days holds at most the entry at index.
            for (index += 0, count = 0; count <= 0 && index < daily.size() && index >= 0; ++count, ++index) {
                days.add(daily.get(index));
            }
        }
        if (days != null && days.size() > 0) {
            return (DailyEntity) days.get(0);
        }
        return null;
    }

    // Index of the entry whose forecast day is today, or -1.
    private static int findTodayIndex(final List<DailyEntity> list) {
        // The current time is read once, so every entry is compared against the same instant.
        final long currentTimeMillis = System.currentTimeMillis();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            for (int i = 0; i < list.size(); ++i) {
                // Forecast days are parsed as yyyy-MM-dd in the device's default zone. An entry
                // that can't be parsed ends the search with -1, even if a later entry would match.
                final long time = simpleDateFormat.parse(list.get(i).getForecastDay()).getTime();
                TimeZone timeZone = TimeZone.getDefault();
                if (timeZone == null) {
                    timeZone = TimeZone.getDefault();
                }
                final Calendar forecastDay = Calendar.getInstance(timeZone);
                forecastDay.setTimeInMillis(time);
                final Calendar now = Calendar.getInstance(timeZone);
                now.setTimeInMillis(currentTimeMillis);
                // Both calendars use the same zone, so an entry matches when its year, month and
                // day of month equal today's in that zone.
                if (forecastDay.get(Calendar.YEAR) == now.get(Calendar.YEAR) && forecastDay.get(Calendar.MONTH) == now.get(Calendar.MONTH) && forecastDay.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                    return i;
                }
            }
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Night variants exist only for codes 0, 1, 3 and 13, which map to slots 41, 42, 43 and 44;
     * every other code keeps its daytime slot.
     */
    private static int mapNightIcon(final int code) {
        switch (code) {
            default: {
                return code;
            }
            case 3: {
                return 43;
            }
            case 13: {
                return 44;
            }
            case 1: {
                return 42;
            }
            case 0: {
                return 41;
            }
        }
    }

    /**
     * Codes 0 to 32 map straight to their index, or to the night variant when daytime is false.
     * 49 maps to 33, and 53 to 58 map to 34 to 39. Every other code maps to 40.
     */
    private static int mapIconIndex(final int code, final boolean daytime) {
        if (code <= 32 && code >= 0) {
            if (daytime) {
                return code;
            }
            // For example, code 3 at night gives slot 43, while code 5 at night stays at 5.
            return mapNightIcon(code);
        }
        else {
            switch (code) {
                case 49: {
                    return 33;
                }
                case 58: {
                    return 39;
                }
                case 57: {
                    return 38;
                }
                case 56: {
                    return 37;
                }
                case 55: {
                    return 36;
                }
                case 54: {
                    return 35;
                }
                case 53: {
                    return 34;
                }
                default: {
                    return 40;
                }
            }
        }
    }

    public static int getWeatherIconRes(final Context context, final int code, final boolean daytime) {
        final Resources resources = context.getResources();
        try {
            // Positions in ic_graph_weather follow mapIconIndex. Slot 40 is the fallback for
            // unknown codes, and slots 41 to 44 hold the night icons.
            final TypedArray typedArray = resources.obtainTypedArray(R.array.ic_graph_weather);
            int iconRes = 0;
            // When the array is null, 0 is returned, which differs from the -1 returned on
            // failure.
            if (typedArray != null) {
                // If code's slot is empty, the icon for code 99 (index 40) is used instead, and -1
                // if that is empty too.
                iconRes = typedArray.getResourceId(mapIconIndex(code, daytime), typedArray.getResourceId(mapIconIndex(99, daytime), -1));
                // Recycled after reading so that the pooled TypedArray can be reused; it must not
                // be read after this point.
                typedArray.recycle();
            }
            return iconRes;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a missing array resource, gives -1.
            return -1;
        }
    }

    public static int getTemperatureNumberIcon(final int digit, final Context context) {
        try {
            final TypedArray typedArray = context.getResources().obtainTypedArray(R.array.live_temperature_number_icon);
            // digit is used directly as the array index. A missing slot or a thrown exception
            // gives -1.
            final int resourceId = typedArray.getResourceId(digit, -1);
            typedArray.recycle();
            return resourceId;
        }
        catch (Exception ex) {
            return -1;
        }
    }

    public static boolean isValidWeather(WeatherEntity weatherEntity) {
        // A record needs both a city code and a city name to count as valid; null and empty
        // strings both fail the check.
        return weatherEntity != null && !TextUtils.isEmpty(weatherEntity.getCityCode()) && !TextUtils.isEmpty(weatherEntity.getCityName());
    }
}
