/*
 * One city's weather, both the Room row of the weather table keyed by city code and the Gson
 * target of the weather response. Room stores the nested condition and the daily, warning and
 * hourly lists through WeatherConverters. vicinity and locationDesc are marked Ignore, so they
 * live only in memory and come back null when a row is read from the database. The getters return
 * the held objects themselves.
 */
package com.weibo.sinaweather.data.entity.weather;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description 城市天气
 */
@Entity(tableName = "weather")
@TypeConverters(WeatherConverters.class)
public class WeatherEntity {

    /**
     * 城市编码
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "city_code")
    @SerializedName("city_code")
    private String cityCode;

    /**
     * 城市名称
     */
    @ColumnInfo(name = "city_name")
    @SerializedName("city_name")
    private String cityName;

    /**
     * 时区
     */
    @ColumnInfo(name = "time_zone")
    @SerializedName("time_zone")
    private float timeZone;

    /**
     * 实况天气
     */
    private ConditionEntity condition;

    /**
     * 逐日预报
     */
    private List<DailyEntity> daily;

    /**
     * 预警
     */
    @ColumnInfo(name = "warning")
    @SerializedName("warning")
    private List<WarningEntity> warnings;

    /**
     * 逐小时预报
     */
    private List<HourlyEntity> hourly;

    /**
     * 周边天气
     */
    @Ignore
    private VicinityEntity vicinity;

    /**
     * 定位地点描述
     */
    @Ignore
    private String locationDesc;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }

    public ConditionEntity getCondition() {
        return condition;
    }

    public void setCondition(ConditionEntity condition) {
        this.condition = condition;
    }

    /**
     * daily and hourly use the field name as both JSON key and column name, so renaming the field
     * changes both.
     */
    public List<DailyEntity> getDaily() {
        return daily;
    }

    public void setDaily(List<DailyEntity> daily) {
        this.daily = daily;
    }

    /**
     * Kept in the warning column and parsed from the warning key, not warnings; a rename of the
     * field must keep both names.
     */
    public List<WarningEntity> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<WarningEntity> warnings) {
        this.warnings = warnings;
    }

    public List<HourlyEntity> getHourly() {
        return hourly;
    }

    public void setHourly(List<HourlyEntity> hourly) {
        this.hourly = hourly;
    }

    /**
     * Not stored by Room, so a WeatherEntity read back from the database has no vicinity until one
     * is set again.
     */
    public VicinityEntity getVicinity() {
        return vicinity;
    }

    public void setVicinity(VicinityEntity vicinity) {
        this.vicinity = vicinity;
    }

    /**
     * Also ignored by Room, so it is lost once the row is stored and read back.
     */
    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }
}
