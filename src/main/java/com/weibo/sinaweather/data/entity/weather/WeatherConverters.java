package com.weibo.sinaweather.data.entity.weather;

import com.google.gson.b.a_2;
import com.google.gson.f;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @description json converter
 */
public class WeatherConverters {

    /**
     * Any exception while parsing is swallowed and null comes back, so null means failed input as
     * well as empty input.
     */
    public static ConditionEntity fromConditionString(String value) {
        ConditionEntity entity = null;
        try {
            entity = new f().a(value, ConditionEntity.class);
        } catch (Exception e) {

        }
        return entity;
    }

    /**
     * The to* methods catch nothing, so their exceptions reach the caller.
     */
    public static String toConditionString(ConditionEntity conditionEntity) {
        return new f().a(conditionEntity);
    }

    public static List<DailyEntity> fromDailyEntityString(String value) {
        List<DailyEntity> result = null;
        try {
            Type listType = new a_2<List<DailyEntity>>() {
            }.getType();
            result = new f().a(value, listType);
        } catch (Exception e) {

        }
        return result;
    }

    public static String toDailyEntityString(List<DailyEntity> list) {
        return new f().a(list);
    }

    public static List<HourlyEntity> fromHourlyEntityString(String value) {
        List<HourlyEntity> result = null;
        try {
            Type listType = new a_2<List<HourlyEntity>>() {
            }.getType();
            result = new f().a(value, listType);
        } catch (Exception e) {

        }
        return result;
    }

    public static String toHourlyEntityString(List<HourlyEntity> list) {
        return new f().a(list);
    }

    /**
     * Uses a fresh f() with no WarningListDeserializer registered, unlike WeatherDataParser.
     */
    public static List<WarningEntity> fromWarningString(String value) {
        List<WarningEntity> result = null;
        try {
            Type listType = new a_2<List<WarningEntity>>() {
            }.getType();
            result = new f().a(value, listType);
        } catch (Exception e) {

        }
        return result;
    }

    public static String toWarningString(List<WarningEntity> list) {
        return new f().a(list);
    }

    public static VicinityEntity fromVicinityString(String value) {
        VicinityEntity entity = null;
        try {
            entity = new f().a(value, VicinityEntity.class);
        } catch (Exception e) {

        }
        return entity;
    }

    public static String toVicinityString(VicinityEntity vicinityEntity) {
        return new f().a(vicinityEntity);
    }
}
