/*
 * Holds one hourly forecast entry as an immutable record that can be passed between Android
 * components as a Parcelable. An instance is made only by the private constructor, which copies
 * every value from a HourlyBuilder. The builder's empty strings and Integer.MIN_VALUE stand for
 * values that were never set. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order, because a Parcel is read back by position and not by name. equals, hashCode and toString
 * all cover all thirteen fields.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Hourly implements Parcelable {

    /**
     * All fields are final and are assigned only in the constructor, so an instance never changes
     * after it is created.
     */
    private final String forecastTime;
    private final String uvIndex;
    private final int weatherCode;
    private final int temperature;
    private final int rainfall;
    private final int humidity;
    private final int rainProbability;
    private final int visibility;
    private final int airPressure;
    private final int snow;
    private final String publishTime;
    private final String weatherDesc;
    private final String windDesc;

    /**
     * Copies the builder's current values one by one, so later changes to the builder do not reach
     * this instance. Only CREATOR calls it, since HourlyBuilder has no build method.
     */
    private Hourly(HourlyBuilder builder) {
        forecastTime = builder.forecastTime;
        uvIndex = builder.uvIndex;
        weatherCode = builder.weatherCode;
        temperature = builder.temperature;
        rainfall = builder.rainfall;
        humidity = builder.humidity;
        rainProbability = builder.rainProbability;
        visibility = builder.visibility;
        airPressure = builder.airPressure;
        snow = builder.snow;
        publishTime = builder.publishTime;
        weatherDesc = builder.weatherDesc;
        windDesc = builder.windDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the order of the reads in createFromParcel.
        // Swapping two writes of the same type, such as temperature and rainfall, would silently
        // exchange their values on the receiving side.
        dest.writeString(forecastTime);
        dest.writeString(uvIndex);
        dest.writeInt(weatherCode);
        dest.writeInt(temperature);
        dest.writeInt(rainfall);
        dest.writeInt(humidity);
        dest.writeInt(rainProbability);
        dest.writeInt(visibility);
        dest.writeInt(airPressure);
        dest.writeInt(snow);
        dest.writeString(publishTime);
        dest.writeString(weatherDesc);
        dest.writeString(windDesc);
    }

    /**
     * Android uses this field, found by its exact name CREATOR, to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Hourly> CREATOR = new Creator<Hourly>() {

        @Override
        public Hourly createFromParcel(Parcel source) {
            HourlyBuilder builder = new HourlyBuilder();

            String tmp;
            // A null or empty string read back keeps the builder's default of "" in place, so
            // these String fields come out of a Parcel as "" rather than null.
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.forecastTime = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.uvIndex = tmp;
            // Ints are copied as written, so an Integer.MIN_VALUE "unset" marker survives the
            // round trip unchanged.
            builder.weatherCode = source.readInt();
            builder.temperature = source.readInt();
            builder.rainfall = source.readInt();
            builder.humidity = source.readInt();
            builder.rainProbability = source.readInt();
            builder.visibility = source.readInt();
            builder.airPressure = source.readInt();
            builder.snow = source.readInt();
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.publishTime = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.weatherDesc = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.windDesc = tmp;

            return new Hourly(builder);
        }

        @Override
        public Hourly[] newArray(int size) {
            return new Hourly[size];
        }

    };

    @Override
    public boolean equals(Object o) {
        // Two instances are equal only if they have the same runtime class and every field
        // matches. String fields are compared null-safely, so two nulls count as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Hourly hourly = (Hourly) o;

        if (weatherCode != hourly.weatherCode) return false;
        if (temperature != hourly.temperature) return false;
        if (rainfall != hourly.rainfall) return false;
        if (humidity != hourly.humidity) return false;
        if (rainProbability != hourly.rainProbability) return false;
        if (visibility != hourly.visibility) return false;
        if (airPressure != hourly.airPressure) return false;
        if (snow != hourly.snow) return false;
        if (forecastTime != null ? !forecastTime.equals(hourly.forecastTime) : hourly.forecastTime != null)
            return false;
        if (uvIndex != null ? !uvIndex.equals(hourly.uvIndex) : hourly.uvIndex != null)
            return false;
        if (publishTime != null ? !publishTime.equals(hourly.publishTime) : hourly.publishTime != null)
            return false;
        if (weatherDesc != null ? !weatherDesc.equals(hourly.weatherDesc) : hourly.weatherDesc != null)
            return false;
        return windDesc != null ? windDesc.equals(hourly.windDesc) : hourly.windDesc == null;

    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31, a null string adds 0, and int overflow
        // wraps silently. With builder defaults, the MIN_VALUE ints alternately sum to MIN_VALUE
        // and wrap to 0, and "" hashes to 0, so the result is 0.
        int result = forecastTime != null ? forecastTime.hashCode() : 0;
        result = 31 * result + (uvIndex != null ? uvIndex.hashCode() : 0);
        result = 31 * result + weatherCode;
        result = 31 * result + temperature;
        result = 31 * result + rainfall;
        result = 31 * result + humidity;
        result = 31 * result + rainProbability;
        result = 31 * result + visibility;
        result = 31 * result + airPressure;
        result = 31 * result + snow;
        result = 31 * result + (publishTime != null ? publishTime.hashCode() : 0);
        result = 31 * result + (weatherDesc != null ? weatherDesc.hashCode() : 0);
        result = 31 * result + (windDesc != null ? windDesc.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Hourly{" +
                "forecastTime='" + forecastTime + '\'' +
                ", uvIndex='" + uvIndex + '\'' +
                ", weatherCode=" + weatherCode +
                ", temperature=" + temperature +
                ", rainfall=" + rainfall +
                ", humidity=" + humidity +
                ", rainProbability=" + rainProbability +
                ", visibility=" + visibility +
                ", airPressure=" + airPressure +
                ", snow=" + snow +
                ", publishTime='" + publishTime + '\'' +
                ", weatherDesc='" + weatherDesc + '\'' +
                ", windDesc='" + windDesc + '\'' +
                '}';
    }

    /**
     Hourly builder static inner class.
     */
    public static final class HourlyBuilder {
        /**
         * The fields are package-private and have no setters, so code in the same package assigns
         * them directly. The defaults of "" and Integer.MIN_VALUE mark values that were not
         * provided.
         */
        String forecastTime = "";
        String uvIndex = "";
        int weatherCode = Integer.MIN_VALUE;
        int temperature = Integer.MIN_VALUE;
        int rainfall = Integer.MIN_VALUE;
        int humidity = Integer.MIN_VALUE;
        int rainProbability = Integer.MIN_VALUE;
        int visibility = Integer.MIN_VALUE;
        int airPressure = Integer.MIN_VALUE;
        int snow = Integer.MIN_VALUE;
        String publishTime = "";
        String weatherDesc = "";
        String windDesc = "";
    }
}
