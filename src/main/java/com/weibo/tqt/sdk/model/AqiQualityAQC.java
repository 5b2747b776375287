/*
 * Represents one pollutant reading: an int value plus four strings, level, color, desc and unit.
 * Instances are immutable and are created only through Builder, whose defaults are
 * Integer.MIN_VALUE and empty strings. The parcel layout is the int followed by level, color, desc
 * and unit in that order, and createFromParcel reads back in the same order.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 空气污染物
 */
public final class AqiQualityAQC implements Parcelable {

    public static final Parcelable.Creator<AqiQualityAQC> CREATOR = new Parcelable.Creator<AqiQualityAQC>() {
        @Override
        public AqiQualityAQC createFromParcel(Parcel parcel) {
            AqiQualityAQC.Builder builder = new AqiQualityAQC.Builder();
            builder.value = parcel.readInt();
            String level = parcel.readString();
            // A null or empty string read from the parcel leaves the builder's "" default in
            // place, so a field written as null comes back as "". The same applies to color, desc
            // and unit below.
            if (!TextUtils.isEmpty(level)) {
                builder.level = level;
            }
            String color = parcel.readString();
            if (!TextUtils.isEmpty(color)) {
                builder.color = color;
            }
            String desc = parcel.readString();
            if (!TextUtils.isEmpty(desc)) {
                builder.desc = desc;
            }
            String unit = parcel.readString();
            if (!TextUtils.isEmpty(unit)) {
                builder.unit = unit;
            }
            return builder.build();
        }

        @Override
        public AqiQualityAQC[] newArray(int size) {
            return new AqiQualityAQC[size];
        }
    };
    private final String color;
    private final String desc;
    private final String level;
    private final String unit;
    private final int value;

    private AqiQualityAQC(int value, String level, String color, String desc, String unit) {
        this.value = value;
        this.level = level;
        this.color = color;
        this.desc = desc;
        this.unit = unit;
    }

    /**
     * Returns a reading with value Integer.MIN_VALUE and all four strings empty.
     */
    public static AqiQualityAQC createDefault() {
        return new Builder().build();
    }

    @Override
    public String toString() {
        return "AqiQualityAQC{value=" + this.value + ", level='" + this.level + '\'' + ", color='" + this.color
                + '\'' + ", desc='" + this.desc + '\'' + ", unit='" + this.unit + '\'' + '}';
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AqiQualityAQC quality = (AqiQualityAQC) object;
        // The primitive value is compared first; the strings follow, each compared null-aware.
        if (this.value != quality.value) {
            return false;
        }
        if (this.level != null ? !this.level.equals(quality.level) : quality.level != null) {
            return false;
        }
        if (this.color != null ? !this.color.equals(quality.color) : quality.color != null) {
            return false;
        }
        if (this.desc != null ? !this.desc.equals(quality.desc) : quality.desc != null) {
            return false;
        }
        if (this.unit != null) {
            return this.unit.equals(quality.unit);
        }
        return quality.unit == null;
    }

    @Override
    public int hashCode() {
        // Computes ((((value*31 + h(level))*31 + h(color))*31 + h(desc))*31 + h(unit)), where null
        // counts as 0. For the default reading, MIN_VALUE*31 wraps back to MIN_VALUE and "" hashes
        // to 0, so the result is Integer.MIN_VALUE.
        return (((((((this.value * 31) + (this.level != null ? this.level.hashCode() : 0)) * 31) + (this.color != null ? this.color
                .hashCode() : 0)) * 31) + (this.desc != null ? this.desc.hashCode() : 0)) * 31)
                + (this.unit != null ? this.unit.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The int must come first and the strings must follow in the order level, color, desc,
        // unit, because createFromParcel reads them back in that order.
        parcel.writeInt(this.value);
        parcel.writeString(this.level);
        parcel.writeString(this.color);
        parcel.writeString(this.desc);
        parcel.writeString(this.unit);
    }

    public static final class Builder {
        String color;
        String desc;
        String level;
        String unit;
        int value;

        public Builder() {
            this.value = Integer.MIN_VALUE;
            this.level = "";
            this.color = "";
            this.desc = "";
            this.unit = "";
        }

        /**
         * Copies the builder's current fields, so one builder can produce several independent
         * readings.
         */
        public AqiQualityAQC build() {
            return new AqiQualityAQC(this.value, this.level, this.color, this.desc, this.unit);
        }
    }
}
