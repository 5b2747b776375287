/*
 * An immutable Parcelable that pairs one AqiQuality pollutant snapshot with a forecast-day string.
 * createFromParcel reads the AqiQuality first and then the string, the same order writeToParcel
 * writes them, so the two methods must change together. equals and hashCode both use the two
 * fields and treat null as a value.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 短空气质量
 */
public class AirQuality implements Parcelable {

    public static final Parcelable.Creator<AirQuality> CREATOR = new Parcelable.Creator<AirQuality>() {
        @Override
        public AirQuality createFromParcel(Parcel parcel) {
            // The creator's class loader is passed so that the nested AqiQuality can be found
            // while it is unparcelled.
            AqiQuality aqi = parcel.readParcelable(getClass().getClassLoader());
            String forecastDay = parcel.readString();
            return new AirQuality(aqi, forecastDay);
        }

        @Override
        public AirQuality[] newArray(int size) {
            return new AirQuality[size];
        }
    };

    private final AqiQuality aqi;
    private final String forecastDay;

    private AirQuality(AqiQuality aqi, String forecastDay) {
        this.aqi = aqi;
        this.forecastDay = forecastDay;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AirQuality airQuality = (AirQuality) object;
        if (this.aqi != null ? !this.aqi.equals(airQuality.aqi) : airQuality.aqi != null) {
            return false;
        }
        return this.forecastDay != null ? this.forecastDay.equals(airQuality.forecastDay) : airQuality.forecastDay == null;
    }

    @Override
    public int hashCode() {
        // Computes 31 * hash(aqi) + hash(forecastDay), with a null field counting as 0, which
        // matches the null-aware equals above.
        int hashcode = 31 * (this.aqi != null ? this.aqi.hashCode() : 0);
        return hashcode + (this.forecastDay != null ? this.forecastDay.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Reads AqiQuality's package-private pollutant fields directly, which is possible because
        // both classes are in the same package.
        return "AirQuality{aqi=" + this.aqi.aqi + ", pm2_5=" + this.aqi.pm25 + ", pm10=" + this.aqi.pm10 + ", so2="
                + this.aqi.so2 + ", no2=" + this.aqi.no2 + ", co=" + this.aqi.co + ", o3=" + this.aqi.o3
                + ", forecastDay=" + this.forecastDay + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.aqi, 0);
        parcel.writeString(this.forecastDay);
    }

    /**
     * Starts from an AqiQuality builder holding default pollutant readings and an empty forecast
     * day.
     */
    public static final class Builder {
        AqiQuality.Builder aqi;
        String forecastDay;

        public Builder() {
            this.aqi = AqiQuality.builder();
            this.forecastDay = "";
        }
    }
}
