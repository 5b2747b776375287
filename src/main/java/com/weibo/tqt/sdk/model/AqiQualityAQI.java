/*
 * Carries one immutable air-quality reading, an int value plus four strings, and moves it across
 * Android Parcels. Instances come only from AqiQualityBuilder: defaultInstance builds it
 * untouched, while CREATOR fills it from the fields writeToParcel wrote, in the same order.
 * equals, hashCode and toString all cover the same five fields.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class AqiQualityAQI implements Parcelable {

    private final int value;
    private final String level;
    private final String color;
    private final String desc;
    private final String shortDesc;

    private AqiQualityAQI(int value, String level, String color, String desc, String shortDesc) {
        this.value = value;
        this.level = level;
        this.color = color;
        this.desc = desc;
        this.shortDesc = shortDesc;
    }

    /**
     * Every field keeps its builder default, so value is Integer.MIN_VALUE and the strings are
     * empty; this instance hashes to Integer.MIN_VALUE, since 31 times MIN_VALUE wraps back to
     * MIN_VALUE and empty strings hash to 0.
     */
    public static AqiQualityAQI defaultInstance() {
        return new AqiQualityBuilder().build();
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AqiQualityAQI aqi = (AqiQualityAQI) o;

        if (value != aqi.value) return false;
        if (level != null ? !level.equals(aqi.level) : aqi.level != null) return false;
        if (color != null ? !color.equals(aqi.color) : aqi.color != null) return false;
        if (desc != null ? !desc.equals(aqi.desc) : aqi.desc != null) return false;
        return shortDesc != null ? shortDesc.equals(aqi.shortDesc) : aqi.shortDesc == null;

    }

    @Override public int hashCode() {
        int result = value;
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (shortDesc != null ? shortDesc.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "AqiQualityAQI{" +
                "value=" + value +
                ", level='" + level + '\'' +
                ", color='" + color + '\'' +
                ", desc='" + desc + '\'' +
                ", shortDesc='" + shortDesc + '\'' +
                '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format: CREATOR reads one int and then four strings in exactly
     * this sequence, so reordering either side shifts later values into the wrong fields.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
        dest.writeString(this.level);
        dest.writeString(this.color);
        dest.writeString(this.desc);
        dest.writeString(this.shortDesc);
    }

    public static final Creator<AqiQualityAQI> CREATOR = new Creator<AqiQualityAQI>() {
        @Override public AqiQualityAQI[] newArray(int size) {
            return new AqiQualityAQI[size];
        }

        @Override public AqiQualityAQI createFromParcel(Parcel parcel) {
            AqiQualityBuilder builder = new AqiQualityBuilder();
            builder.value = parcel.readInt();
            String s;
            s = parcel.readString();
            // A null or empty string leaves the builder's empty default in place, so a null field
            // comes back from a parcel as an empty string.
            if (!TextUtils.isEmpty(s)) builder.level = s;
            s = parcel.readString();
            if (!TextUtils.isEmpty(s)) builder.color = s;
            s = parcel.readString();
            if (!TextUtils.isEmpty(s)) builder.desc = s;
            s = parcel.readString();
            if (!TextUtils.isEmpty(s)) builder.shortDesc = s;
            return builder.build();
        }
    };

    public static final class AqiQualityBuilder {
        /**
         * These defaults apply to any field not assigned before build; the fields are
         * package-private, so only code in this package can set them.
         */
        int value = Integer.MIN_VALUE;
        String level = "";
        String color = "";
        String desc = "";
        String shortDesc = "";

        public final AqiQualityAQI build() {
            return new AqiQualityAQI(value, level, color, desc, shortDesc);
        }
    }
}
