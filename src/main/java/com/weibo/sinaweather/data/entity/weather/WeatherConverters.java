/*
 * Pairs of static methods turn condition, daily, hourly, warning and vicinity data into JSON
 * strings and back, each call using a new default Gson. Each from method swallows any parse
 * exception and returns null, so a null result covers malformed, empty and null input alike. The
 * string each to method produces is what its from partner reads back.
 */
package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @description json converter
 */
public class WeatherConverters {

    public static ConditionEntity fromConditionString(String value) {
        ConditionEntity entity = null;
        try {
            // Gson's default reflection maps keys to fields, so unknown keys are ignored and
            // missing ones leave their defaults.
            entity = new Gson().fromJson(value, ConditionEntity.class);
        } catch (Exception e) {

        }
        return entity;
    }

    public static String toConditionString(ConditionEntity conditionEntity) {
        // A null entity produces the string null, which fromConditionString reads back as null.
        return new Gson().toJson(conditionEntity);
    }

    public static List<DailyEntity> fromDailyEntityString(String value) {
        List<DailyEntity> result = null;
        try {
            // The anonymous TypeToken subclass keeps the element type DailyEntity at run time;
            // with List.class alone Gson would fill the list with maps.
            Type listType = new TypeToken<List<DailyEntity>>() {
            }.getType();
            result = new Gson().fromJson(value, listType);
        } catch (Exception e) {

        }
        return result;
    }

    public static String toDailyEntityString(List<DailyEntity> list) {
        return new Gson().toJson(list);
    }

    public static List<HourlyEntity> fromHourlyEntityString(String value) {
        List<HourlyEntity> result = null;
        try {
            Type listType = new TypeToken<List<HourlyEntity>>() {
            }.getType();
            result = new Gson().fromJson(value, listType);
        } catch (Exception e) {

        }
        return result;
    }

    public static String toHourlyEntityString(List<HourlyEntity> list) {
        return new Gson().toJson(list);
    }

    /**
     * Uses a fresh Gson() with no WarningListDeserializer registered, unlike WeatherDataParser.
     */
    public static List<WarningEntity> fromWarningString(String value) {
        List<WarningEntity> result = null;
        try {
            Type listType = new TypeToken<List<WarningEntity>>() {
            }.getType();
            result = new Gson().fromJson(value, listType);
        } catch (Exception e) {

        }
        return result;
    }

    public static String toWarningString(List<WarningEntity> list) {
        return new Gson().toJson(list);
    }

    public static VicinityEntity fromVicinityString(String value) {
        VicinityEntity entity = null;
        try {
            entity = new Gson().fromJson(value, VicinityEntity.class);
        } catch (Exception e) {

        }
        return entity;
    }

    public static String toVicinityString(VicinityEntity vicinityEntity) {
        return new Gson().toJson(vicinityEntity);
    }
}
