/*
 * Room row of the city table and Gson target at once: the same names, city_code and city_name,
 * serve as columns and JSON keys, so a parsed city can be stored as it is.
 */
package com.weibo.sinaweather.data.entity.city;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * @description 城市
 */
@Entity(tableName = "city")
public class CityEntity {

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

    public String getCityCode() {
        return cityCode;
    }

    /**
     * city_code is the table's NOT NULL primary key, so keep the code non-null before the entity
     * reaches Room.
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
