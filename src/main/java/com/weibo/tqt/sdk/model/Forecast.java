/*
 * Carries 31 immutable values (ints, one double and strings) and moves them across Android
 * Parcels. writeToParcel writes the fields in a fixed order. CREATOR reads them back in that same
 * order into a ForecastBuilder, lets non-empty strings replace its empty defaults, and hands every
 * builder field to the private constructor. equals, hashCode and toString cover all 31 fields, so
 * a new field has to be added to the field list, constructor, writer, reader, builder and all
 * three of those methods.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The class is not final, but equals requires the exact same runtime class, so a subclass instance
 * never equals a Forecast.
 */
public class Forecast implements Parcelable {

    private final int nightWeatherCode;
    private final int dayHumidity;
    private final double moonage;
    private final String windDesc;
    private final String dayWeatherDesc;
    private final String weatherDesc;
    private final int nightWindLevel;
    private final int nightWindDirectionCode;
    private final String nightWindDesc;
    private final int airPressure;
    private final String nightWindDirectionDesc;
    private final int dayWindLevel;
    private final int nightHumidity;
    private final String forecastDay;
    private final int avgHumidity;
    private final String dayWindDesc;
    private final int nightUvIndex;
    private final int maxTemperature;
    private final int dayUvIndex;
    private final String moonset;
    private final String sunrise;
    private final String dayWindDirectionDesc;
    private final String cityCode;
    private final int dayWeatherCode;
    private final String cityName;
    private final String moonrise;
    private final String sunset;
    private final int minTemperature;
    private final String nightWeatherDesc;
    private final String publishTime;
    private final int dayWindDirectionCode;

    /**
     * Arguments are positional and many neighbours share a type, such as the runs of ints and of
     * Strings. Swapping two in a call still compiles and silently stores values in the wrong
     * fields, so the call in CREATOR must follow this parameter order.
     */
    private Forecast(int nightWeatherCode, int dayHumidity, double moonage, String windDesc, String dayWeatherDesc,
                    String weatherDesc, int nightWindLevel, int nightWindDirectionCode, String nightWindDesc,
                    int airPressure, String nightWindDirectionDesc, int dayWindLevel, int nightHumidity,
                    String forecastDay, int avgHumidity, String dayWindDesc, int nightUvIndex, int maxTemperature,
                    int dayUvIndex, String moonset, String sunrise, String dayWindDirectionDesc, String cityCode,
                    int dayWeatherCode, String cityName, String moonrise, String sunset, int minTemperature,
                    String nightWeatherDesc, String publishTime, int dayWindDirectionCode) {
        this.nightWeatherCode = nightWeatherCode;
        this.dayHumidity = dayHumidity;
        this.moonage = moonage;
        this.windDesc = windDesc;
        this.dayWeatherDesc = dayWeatherDesc;
        this.weatherDesc = weatherDesc;
        this.nightWindLevel = nightWindLevel;
        this.nightWindDirectionCode = nightWindDirectionCode;
        this.nightWindDesc = nightWindDesc;
        this.airPressure = airPressure;
        this.nightWindDirectionDesc = nightWindDirectionDesc;
        this.dayWindLevel = dayWindLevel;
        this.nightHumidity = nightHumidity;
        this.forecastDay = forecastDay;
        this.avgHumidity = avgHumidity;
        this.dayWindDesc = dayWindDesc;
        this.nightUvIndex = nightUvIndex;
        this.maxTemperature = maxTemperature;
        this.dayUvIndex = dayUvIndex;
        this.moonset = moonset;
        this.sunrise = sunrise;
        this.dayWindDirectionDesc = dayWindDirectionDesc;
        this.cityCode = cityCode;
        this.dayWeatherCode = dayWeatherCode;
        this.cityName = cityName;
        this.moonrise = moonrise;
        this.sunset = sunset;
        this.minTemperature = minTemperature;
        this.nightWeatherDesc = nightWeatherDesc;
        this.publishTime = publishTime;
        this.dayWindDirectionCode = dayWindDirectionCode;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel carries no special objects.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the parcel format that CREATOR mirrors read for read: 31 values, with
     * readInt for each int, readDouble for moonage and readString for each string. Inserting,
     * removing or reordering a write without the matching read shifts every later value, and a
     * type mismatch at one position corrupts the rest of the record.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nightWeatherCode);
        dest.writeInt(this.dayHumidity);
        // moonage is the only double and takes 8 bytes in the parcel while each int takes 4, so a
        // read of the wrong type at this position also misaligns all data after it.
        dest.writeDouble(this.moonage);
        dest.writeString(this.windDesc);
        dest.writeString(this.dayWeatherDesc);
        dest.writeString(this.weatherDesc);
        dest.writeInt(this.nightWindLevel);
        dest.writeInt(this.nightWindDirectionCode);
        dest.writeString(this.nightWindDesc);
        dest.writeInt(this.airPressure);
        dest.writeString(this.nightWindDirectionDesc);
        dest.writeInt(this.dayWindLevel);
        dest.writeInt(this.nightHumidity);
        dest.writeString(this.forecastDay);
        dest.writeInt(this.avgHumidity);
        dest.writeString(this.dayWindDesc);
        dest.writeInt(this.nightUvIndex);
        dest.writeInt(this.maxTemperature);
        dest.writeInt(this.dayUvIndex);
        dest.writeString(this.moonset);
        dest.writeString(this.sunrise);
        dest.writeString(this.dayWindDirectionDesc);
        dest.writeString(this.cityCode);
        dest.writeInt(this.dayWeatherCode);
        dest.writeString(this.cityName);
        dest.writeString(this.moonrise);
        dest.writeString(this.sunset);
        dest.writeInt(this.minTemperature);
        dest.writeString(this.nightWeatherDesc);
        dest.writeString(this.publishTime);
        dest.writeInt(this.dayWindDirectionCode);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Forecast objects and
     * arrays of them from a Parcel; newArray only allocates an array of nulls of the requested
     * size.
     */
    public static final Creator<Forecast> CREATOR = new Creator<Forecast>() {
        @Override public Forecast[] newArray(int size) {
            return new Forecast[size];
        }

        // Each read takes the next value from the parcel, so the statements below must stay in
        // writeToParcel's order; the builder only supplies defaults for strings that come back
        // null or empty.
        @Override public Forecast createFromParcel(Parcel source) {
            ForecastBuilder builder = new ForecastBuilder();
            // Numeric fields are assigned unconditionally, so the builder's numeric defaults never
            // survive this method; whatever was written, including a MIN_VALUE, comes back as is.
            builder.nightWeatherCode = source.readInt();
            builder.dayHumidity = source.readInt();
            builder.moonage = source.readDouble();
            // One scratch variable serves every string read; each value is tested before the next
            // read replaces it.
            String s;
            s = source.readString();
            // TextUtils.isEmpty is true for both null and an empty string, so either case keeps
            // the builder's empty default; an instance built here therefore never holds a null
            // string.
            if (!TextUtils.isEmpty(s)) builder.windDesc = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.dayWeatherDesc = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.weatherDesc = s;
            builder.nightWindLevel = source.readInt();
            builder.nightWindDirectionCode = source.readInt();
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.nightWindDesc = s;
            builder.airPressure = source.readInt();
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.nightWindDirectionDesc = s;
            builder.dayWindLevel = source.readInt();
            builder.nightHumidity = source.readInt();
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.forecastDay = s;
            builder.avgHumidity = source.readInt();
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.dayWindDesc = s;
            builder.nightUvIndex = source.readInt();
            builder.maxTemperature = source.readInt();
            builder.dayUvIndex = source.readInt();
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.moonset = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.sunrise = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.dayWindDirectionDesc = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.cityCode = s;
            builder.dayWeatherCode = source.readInt();
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.cityName = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.moonrise = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.sunset = s;
            builder.minTemperature = source.readInt();
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.nightWeatherDesc = s;
            s = source.readString();
            if (!TextUtils.isEmpty(s)) builder.publishTime = s;
            builder.dayWindDirectionCode = source.readInt();
            // Arguments run in the same order as the fields, the writes and the reads, which lets
            // the four lists be checked side by side; the compiler cannot catch a swap of adjacent
            // same-typed values such as nightWindLevel and nightWindDirectionCode.
            return new Forecast(builder.nightWeatherCode, builder.dayHumidity, builder.moonage, builder.windDesc,
                    builder.dayWeatherDesc, builder.weatherDesc, builder.nightWindLevel,
                    builder.nightWindDirectionCode, builder.nightWindDesc, builder.airPressure,
                    builder.nightWindDirectionDesc, builder.dayWindLevel, builder.nightHumidity, builder.forecastDay,
                    builder.avgHumidity, builder.dayWindDesc, builder.nightUvIndex, builder.maxTemperature,
                    builder.dayUvIndex, builder.moonset, builder.sunrise, builder.dayWindDirectionDesc,
                    builder.cityCode, builder.dayWeatherCode, builder.cityName, builder.moonrise, builder.sunset,
                    builder.minTemperature, builder.nightWeatherDesc, builder.publishTime,
                    builder.dayWindDirectionCode);
        }
    };

    /**
     * Defaults for a Forecast being assembled: Integer.MIN_VALUE for each int, Double.MIN_VALUE
     * for moonage and an empty string for each string. Within CREATOR only the string defaults can
     * reach the constructor, because every numeric read overwrites its field. The fields are
     * package-private and there is no build method, so CREATOR passes them to the constructor
     * itself.
     */
    public static final class ForecastBuilder {
        int nightWeatherCode = Integer.MIN_VALUE;
        int dayHumidity = Integer.MIN_VALUE;
        double moonage = Double.MIN_VALUE;
        String windDesc = "";
        String dayWeatherDesc = "";
        String weatherDesc = "";
        int nightWindLevel = Integer.MIN_VALUE;
        int nightWindDirectionCode = Integer.MIN_VALUE;
        String nightWindDesc = "";
        int airPressure = Integer.MIN_VALUE;
        String nightWindDirectionDesc = "";
        int dayWindLevel = Integer.MIN_VALUE;
        int nightHumidity = Integer.MIN_VALUE;
        String forecastDay = "";
        int avgHumidity = Integer.MIN_VALUE;
        String dayWindDesc = "";
        int nightUvIndex = Integer.MIN_VALUE;
        int maxTemperature = Integer.MIN_VALUE;
        int dayUvIndex = Integer.MIN_VALUE;
        String moonset = "";
        String sunrise = "";
        String dayWindDirectionDesc = "";
        String cityCode = "";
        int dayWeatherCode = Integer.MIN_VALUE;
        String cityName = "";
        String moonrise = "";
        String sunset = "";
        int minTemperature = Integer.MIN_VALUE;
        String nightWeatherDesc = "";
        String publishTime = "";
        int dayWindDirectionCode = Integer.MIN_VALUE;
    }

    /**
     * Requires the exact same runtime class, then checks the primitive fields first, so a
     * differing number returns false before any string is compared.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Forecast forecast = (Forecast) o;

        if (nightWeatherCode != forecast.nightWeatherCode) return false;
        if (dayHumidity != forecast.dayHumidity) return false;
        // Double.compare, unlike ==, treats NaN as equal to NaN and tells 0.0 from -0.0, which
        // matches the doubleToLongBits value hashCode uses, so equal objects keep equal hash
        // codes.
        if (Double.compare(forecast.moonage, moonage) != 0) return false;
        if (nightWindLevel != forecast.nightWindLevel) return false;
        if (nightWindDirectionCode != forecast.nightWindDirectionCode) return false;
        if (airPressure != forecast.airPressure) return false;
        if (dayWindLevel != forecast.dayWindLevel) return false;
        if (nightHumidity != forecast.nightHumidity) return false;
        if (avgHumidity != forecast.avgHumidity) return false;
        if (nightUvIndex != forecast.nightUvIndex) return false;
        if (maxTemperature != forecast.maxTemperature) return false;
        if (dayUvIndex != forecast.dayUvIndex) return false;
        if (dayWeatherCode != forecast.dayWeatherCode) return false;
        if (minTemperature != forecast.minTemperature) return false;
        if (dayWindDirectionCode != forecast.dayWindDirectionCode) return false;
        // Strings are compared null-safely, so two null fields count as equal and null never
        // equals a non-null value, including the empty string.
        if (windDesc != null ? !windDesc.equals(forecast.windDesc) : forecast.windDesc != null) return false;
        if (dayWeatherDesc != null ? !dayWeatherDesc.equals(forecast.dayWeatherDesc) :
                forecast.dayWeatherDesc != null) return false;
        if (weatherDesc != null ? !weatherDesc.equals(forecast.weatherDesc) : forecast.weatherDesc != null)
            return false;
        if (nightWindDesc != null ? !nightWindDesc.equals(forecast.nightWindDesc) : forecast.nightWindDesc != null)
            return false;
        if (nightWindDirectionDesc != null ? !nightWindDirectionDesc.equals(forecast.nightWindDirectionDesc) :
                forecast.nightWindDirectionDesc != null) return false;
        if (forecastDay != null ? !forecastDay.equals(forecast.forecastDay) : forecast.forecastDay != null)
            return false;
        if (dayWindDesc != null ? !dayWindDesc.equals(forecast.dayWindDesc) : forecast.dayWindDesc != null)
            return false;
        if (moonset != null ? !moonset.equals(forecast.moonset) : forecast.moonset != null) return false;
        if (sunrise != null ? !sunrise.equals(forecast.sunrise) : forecast.sunrise != null) return false;
        if (dayWindDirectionDesc != null ? !dayWindDirectionDesc.equals(forecast.dayWindDirectionDesc) :
                forecast.dayWindDirectionDesc != null) return false;
        if (cityCode != null ? !cityCode.equals(forecast.cityCode) : forecast.cityCode != null) return false;
        if (cityName != null ? !cityName.equals(forecast.cityName) : forecast.cityName != null) return false;
        if (moonrise != null ? !moonrise.equals(forecast.moonrise) : forecast.moonrise != null) return false;
        if (sunset != null ? !sunset.equals(forecast.sunset) : forecast.sunset != null) return false;
        if (nightWeatherDesc != null ? !nightWeatherDesc.equals(forecast.nightWeatherDesc) :
                forecast.nightWeatherDesc != null) return false;
        return publishTime != null ? publishTime.equals(forecast.publishTime) : forecast.publishTime == null;

    }

    /**
     * Folds the fields in declaration order as result = 31 * result + fieldHash, starting from
     * nightWeatherCode; int fields add their value directly and null strings add 0. The arithmetic
     * wraps on overflow, so the result can be negative. Example: with nightWeatherCode 2 and
     * dayHumidity 50, the first two steps give 2 and then 31 * 2 + 50 = 112, and moonage is folded
     * in next.
     */
    @Override public int hashCode() {
        int result;
        long temp;
        result = nightWeatherCode;
        result = 31 * result + dayHumidity;
        // doubleToLongBits gives the raw 64-bit pattern of moonage, and the shift-and-xor folds
        // its high half into the low half before the cast keeps 32 bits. For 0.5 the bits are
        // 0x3FE0000000000000, so the high half 0x3FE00000 xor a zero low half gives 1071644672.
        temp = Double.doubleToLongBits(moonage);
        result = 31 * result + (int) (temp ^ temp >>> 32);
        result = 31 * result + (windDesc != null ? windDesc.hashCode() : 0);
        result = 31 * result + (dayWeatherDesc != null ? dayWeatherDesc.hashCode() : 0);
        result = 31 * result + (weatherDesc != null ? weatherDesc.hashCode() : 0);
        result = 31 * result + nightWindLevel;
        result = 31 * result + nightWindDirectionCode;
        result = 31 * result + (nightWindDesc != null ? nightWindDesc.hashCode() : 0);
        result = 31 * result + airPressure;
        result = 31 * result + (nightWindDirectionDesc != null ? nightWindDirectionDesc.hashCode() : 0);
        result = 31 * result + dayWindLevel;
        result = 31 * result + nightHumidity;
        result = 31 * result + (forecastDay != null ? forecastDay.hashCode() : 0);
        result = 31 * result + avgHumidity;
        result = 31 * result + (dayWindDesc != null ? dayWindDesc.hashCode() : 0);
        result = 31 * result + nightUvIndex;
        result = 31 * result + maxTemperature;
        result = 31 * result + dayUvIndex;
        result = 31 * result + (moonset != null ? moonset.hashCode() : 0);
        result = 31 * result + (sunrise != null ? sunrise.hashCode() : 0);
        result = 31 * result + (dayWindDirectionDesc != null ? dayWindDirectionDesc.hashCode() : 0);
        result = 31 * result + (cityCode != null ? cityCode.hashCode() : 0);
        result = 31 * result + dayWeatherCode;
        result = 31 * result + (cityName != null ? cityName.hashCode() : 0);
        result = 31 * result + (moonrise != null ? moonrise.hashCode() : 0);
        result = 31 * result + (sunset != null ? sunset.hashCode() : 0);
        result = 31 * result + minTemperature;
        result = 31 * result + (nightWeatherDesc != null ? nightWeatherDesc.hashCode() : 0);
        result = 31 * result + (publishTime != null ? publishTime.hashCode() : 0);
        result = 31 * result + dayWindDirectionCode;
        return result;
    }

    /**
     * Lists all 31 fields in declaration order with string values wrapped in single quotes, so an
     * empty string field prints as ''.
     */
    @Override public String toString() {
        return "Forecast{" +
                "nightWeatherCode=" + nightWeatherCode +
                ", dayHumidity=" + dayHumidity +
                ", moonage=" + moonage +
                ", windDesc='" + windDesc + '\'' +
                ", dayWeatherDesc='" + dayWeatherDesc + '\'' +
                ", weatherDesc='" + weatherDesc + '\'' +
                ", nightWindLevel=" + nightWindLevel +
                ", nightWindDirectionCode=" + nightWindDirectionCode +
                ", nightWindDesc='" + nightWindDesc + '\'' +
                ", airPressure=" + airPressure +
                ", nightWindDirectionDesc='" + nightWindDirectionDesc + '\'' +
                ", dayWindLevel=" + dayWindLevel +
                ", nightHumidity=" + nightHumidity +
                ", forecastDay='" + forecastDay + '\'' +
                ", avgHumidity=" + avgHumidity +
                ", dayWindDesc='" + dayWindDesc + '\'' +
                ", nightUvIndex=" + nightUvIndex +
                ", maxTemperature=" + maxTemperature +
                ", dayUvIndex=" + dayUvIndex +
                ", moonset='" + moonset + '\'' +
                ", sunrise='" + sunrise + '\'' +
                ", dayWindDirectionDesc='" + dayWindDirectionDesc + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", dayWeatherCode=" + dayWeatherCode +
                ", cityName='" + cityName + '\'' +
                ", moonrise='" + moonrise + '\'' +
                ", sunset='" + sunset + '\'' +
                ", minTemperature=" + minTemperature +
                ", nightWeatherDesc='" + nightWeatherDesc + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", dayWindDirectionCode=" + dayWindDirectionCode +
                '}';
    }
}
