/*
 * A Parcelable wrapper around a single AqiQuality. Its Builder fills that field with an AqiQuality
 * built from defaults, so create() returns an object whose field is not null. The parcel holds
 * only the nested parcelable, and equals, hashCode and toString all delegate to it.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 街道空气质量
 */
public class Aqi implements Parcelable {

    public static final Parcelable.Creator<Aqi> CREATOR = new Parcelable.Creator<Aqi>() {
        @Override
        public Aqi createFromParcel(Parcel parcel) {
            // Starts from the builder's default and then overwrites it with the parcel value. If
            // null was written, null comes back rather than the default.
            Aqi.Builder builder = new Aqi.Builder();
            builder.aqiQuality = parcel.readParcelable(getClass().getClassLoader());
            return builder.build();
        }

        @Override
        public Aqi[] newArray(int size) {
            return new Aqi[size];
        }
    };

    private final AqiQuality aqiQuality;

    private Aqi(AqiQuality aqiQuality) {
        this.aqiQuality = aqiQuality;
    }

    /**
     * Returns an Aqi whose pollutants all hold default readings.
     */
    public static Aqi create() {
        return new Builder().build();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.aqiQuality, 0);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        if (this.aqiQuality != null) {
            return this.aqiQuality.equals(((Aqi) object).aqiQuality);
        }
        return ((Aqi) object).aqiQuality == null;
    }

    @Override
    public int hashCode() {
        // Returns the wrapped quality's hash, or 0 when it is null, consistent with equals
        // treating two null fields as equal.
        if (this.aqiQuality != null) {
            return this.aqiQuality.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Aqi{aqiQuality=" + this.aqiQuality + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {
        AqiQuality aqiQuality;

        public Builder() {
            this.aqiQuality = AqiQuality.builder().build();
        }

        public Aqi build() {
            return new Aqi(this.aqiQuality);
        }
    }
}
