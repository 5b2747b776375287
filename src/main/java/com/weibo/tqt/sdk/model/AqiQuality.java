/*
 * Holds the AQI index plus six pollutant readings (PM2.5, PM10, SO2, NO2, CO, O3), each of which
 * is itself a Parcelable. writeToParcel and createFromParcel use one fixed order: aqi, pm25, pm10,
 * so2, no2, co, o3. Reordering only one side would put values into the wrong fields. Builder sets
 * every field to a default, so build() with nothing set returns a complete object, which Aqi and
 * AirQuality rely on. equals, hashCode and toString cover all seven fields.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

/**
 * 六种空气质量和AQI
 */
public class AqiQuality implements Parcelable {

    public static final Parcelable.Creator<AqiQuality> CREATOR = new Parcelable.Creator<AqiQuality>() {
        @Override
        public AqiQuality createFromParcel(Parcel parcel) {
            // Each builder default is overwritten by the matching parcel read, so a field written
            // as null is restored as null, not as a default.
            AqiQuality.Builder builder = new AqiQuality.Builder();
            builder.aqi = parcel.readParcelable(getClass().getClassLoader());
            builder.pm25 = parcel.readParcelable(getClass().getClassLoader());
            builder.pm10 = parcel.readParcelable(getClass().getClassLoader());
            builder.so2 = parcel.readParcelable(getClass().getClassLoader());
            builder.no2 = parcel.readParcelable(getClass().getClassLoader());
            builder.co = parcel.readParcelable(getClass().getClassLoader());
            builder.o3 = parcel.readParcelable(getClass().getClassLoader());
            return builder.build();
        }

        @Override
        public AqiQuality[] newArray(int size) {
            return new AqiQuality[size];
        }
    };
    /**
     * These fields are package-private so that AirQuality, in the same package, can read them when
     * formatting.
     */
    final AqiQualityAQC co;
    final AqiQualityAQC no2;
    final AqiQualityAQI aqi;
    final AqiQualityAQC o3;
    final AqiQualityAQC pm10;
    final AqiQualityAQC pm25;
    final AqiQualityAQC so2;

    /**
     * The argument order is aqi, pm25, pm10, so2, no2, co, o3, and Builder.build passes its fields
     * in exactly this order.
     */
    AqiQuality(AqiQualityAQI aqi, AqiQualityAQC pm25Quality, AqiQualityAQC pm10Quality, AqiQualityAQC so2Quality, AqiQualityAQC no2Quality, AqiQualityAQC coQuality, AqiQualityAQC o3Quality) {
        this.aqi = aqi;
        this.pm25 = pm25Quality;
        this.pm10 = pm10Quality;
        this.so2 = so2Quality;
        this.no2 = no2Quality;
        this.co = coQuality;
        this.o3 = o3Quality;
    }

    public static AqiQuality.Builder builder() {
        return new AqiQuality.Builder();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AqiQuality aqiQuality = (AqiQuality) object;
        // Each field is compared null-aware: two nulls match, and a null never matches a non-null
        // value. The first mismatch returns false.
        if (this.aqi != null ? !this.aqi.equals(aqiQuality.aqi) : aqiQuality.aqi != null) {
            return false;
        }
        if (this.pm25 != null ? !this.pm25.equals(aqiQuality.pm25) : aqiQuality.pm25 != null) {
            return false;
        }
        if (this.pm10 != null ? !this.pm10.equals(aqiQuality.pm10) : aqiQuality.pm10 != null) {
            return false;
        }
        if (this.so2 != null ? !this.so2.equals(aqiQuality.so2) : aqiQuality.so2 != null) {
            return false;
        }
        if (this.no2 != null ? !this.no2.equals(aqiQuality.no2) : aqiQuality.no2 != null) {
            return false;
        }
        if (this.co != null ? !this.co.equals(aqiQuality.co) : aqiQuality.co != null) {
            return false;
        }
        if (this.o3 != null) {
            return this.o3.equals(aqiQuality.o3);
        }
        return aqiQuality.o3 == null;
    }

    @Override
    public int hashCode() {
        // Builds a 31-multiplier chain: each step adds the next field's hash and multiplies by 31,
        // and a null adds 0. With every field null the result is 0. Overflow simply wraps around.
        int i = (this.aqi != null ? this.aqi.hashCode() : 0) * 31;
        int i2 = (i + (this.pm25 != null ? this.pm25.hashCode() : 0)) * 31;
        int i3 = (i2 + (this.pm10 != null ? this.pm10.hashCode() : 0)) * 31;
        int i4 = (i3 + (this.so2 != null ? this.so2.hashCode() : 0)) * 31;
        int i5 = (i4 + (this.no2 != null ? this.no2.hashCode() : 0)) * 31;
        int i6 = (i5 + (this.co != null ? this.co.hashCode() : 0)) * 31;
        return i6 + (this.o3 != null ? this.o3.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AqiQuality{aqi=" + this.aqi + ", pm2_5=" + this.pm25 + ", pm10=" + this.pm10 + ", so2=" + this.so2 + ", no2=" + this.no2 + ", co=" + this.co + ", o3=" + this.o3 + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.aqi, 0);
        parcel.writeParcelable(this.pm25, 0);
        parcel.writeParcelable(this.pm10, 0);
        parcel.writeParcelable(this.so2, 0);
        parcel.writeParcelable(this.no2, 0);
        parcel.writeParcelable(this.co, 0);
        parcel.writeParcelable(this.o3, 0);
    }

    public static final class Builder {
        AqiQualityAQC co;
        AqiQualityAQC no2;
        AqiQualityAQI aqi;
        AqiQualityAQC o3;
        AqiQualityAQC pm10;
        AqiQualityAQC pm25;
        AqiQualityAQC so2;
        Set<String> options;

        /**
         * Every pollutant gets its own createDefault() instance. These instances are separate
         * objects but compare equal to each other.
         */
        public Builder() {
            this.aqi = AqiQualityAQI.defaultInstance();
            this.pm25 = AqiQualityAQC.createDefault();
            this.pm10 = AqiQualityAQC.createDefault();
            this.so2 = AqiQualityAQC.createDefault();
            this.no2 = AqiQualityAQC.createDefault();
            this.co = AqiQualityAQC.createDefault();
            this.o3 = AqiQualityAQC.createDefault();
            this.options = null;
        }

        /**
         * Copies the current builder fields into a new AqiQuality; later changes to the builder do
         * not affect objects already built.
         */
        public AqiQuality build() {
            return new AqiQuality(this.aqi, this.pm25, this.pm10, this.so2, this.no2, this.co, this.o3);
        }
    }
}
