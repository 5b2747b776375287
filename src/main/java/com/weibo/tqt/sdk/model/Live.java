/*
 * Holds one snapshot of current weather conditions as an immutable Parcelable record. Values are
 * gathered in a LiveBuilder, whose build method passes them to the private constructor.
 * createDefault returns a record with only the builder's defaults. writeToParcel and
 * CREATOR.createFromParcel move the fields through a Parcel in one fixed order and rebuild the
 * record through the builder. equals and hashCode cover every field.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Live implements Parcelable {

    private final int airPressure;
    private final long id;
    private final int humidity;
    private final int weatherCode;
    private final String uvIdx;
    private final String source;
    private final int rainfall;
    private final int windLevel;
    private final int feelTemperature;
    private final int temperature;
    private final String windDesc;
    private final String weatherDesc;
    private final String weatherIcon;
    private final String url;
    private final String publishTime;

    /**
     * Copies each builder value into a final field, so the new instance no longer depends on the
     * builder. Primitives and Strings cannot be changed from outside afterwards.
     */
    private Live(LiveBuilder builder) {
        airPressure = builder.airPressure;
        id = builder.id;
        humidity = builder.humidity;
        weatherCode = builder.weatherCode;
        uvIdx = builder.uvIdx;
        source = builder.source;
        rainfall = builder.rainfall;
        windLevel = builder.windLevel;
        feelTemperature = builder.feelTemperature;
        temperature = builder.temperature;
        windDesc = builder.windDesc;
        weatherDesc = builder.weatherDesc;
        weatherIcon = builder.weatherIcon;
        url = builder.url;
        publishTime = builder.publishTime;
    }

    /**
     * With no values set, every int is Integer.MIN_VALUE, id is Long.MIN_VALUE, uvIdx, source and
     * windDesc are "", and the four remaining strings are null.
     */
    public static Live createDefault() { return new LiveBuilder().build();}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reads in createFromParcel must follow this exact order and these exact types. For
        // example, id is written as a long between two ints, so reading it with readInt would
        // shift every later field.
        dest.writeInt(airPressure);
        dest.writeLong(id);
        dest.writeInt(humidity);
        dest.writeInt(weatherCode);
        dest.writeString(uvIdx);
        dest.writeString(source);
        dest.writeInt(rainfall);
        dest.writeInt(windLevel);
        dest.writeInt(feelTemperature);
        dest.writeInt(temperature);
        dest.writeString(windDesc);
        dest.writeString(weatherDesc);
        dest.writeString(weatherIcon);
        dest.writeString(url);
        dest.writeString(publishTime);
    }

    public static final Parcelable.Creator<Live> CREATOR = new Creator<Live>() {

        @Override
        public Live createFromParcel(Parcel source) {
            LiveBuilder builder = new LiveBuilder();

            // These reads follow the order of writeToParcel one to one, including readLong for id.
            builder.airPressure = source.readInt();
            builder.id = source.readLong();
            builder.humidity = source.readInt();
            builder.weatherCode = source.readInt();
            String tmp;
            // An empty or null string leaves the builder default in place, and those defaults
            // differ. uvIdx, source and windDesc come back as "", while weatherDesc, weatherIcon,
            // url and publishTime come back as null. For example, a url written as "" is read back
            // as null, so the rebuilt object is not equal to the original.
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.uvIdx = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.source = tmp;
            builder.rainfall = source.readInt();
            builder.windLevel = source.readInt();
            builder.feelTemperature = source.readInt();
            builder.temperature = source.readInt();
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.windDesc = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.weatherDesc = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.weatherIcon = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.url = tmp;
            tmp = source.readString();
            if (!TextUtils.isEmpty(tmp)) builder.publishTime = tmp;

            // Goes through build, which reaches the private constructor from this nested class.
            return builder.build();
        }

        @Override
        public Live[] newArray(int size) {
            return new Live[size];
        }

    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Live live = (Live) o;

        if (airPressure != live.airPressure) return false;
        // id is a long and is compared directly, so all 64 bits must match.
        if (id != live.id) return false;
        if (humidity != live.humidity) return false;
        if (weatherCode != live.weatherCode) return false;
        if (rainfall != live.rainfall) return false;
        if (windLevel != live.windLevel) return false;
        if (feelTemperature != live.feelTemperature) return false;
        if (temperature != live.temperature) return false;
        // A null string equals only another null. Since equals here separates "" from null, the
        // parcel round trip described above changes equality for those four fields.
        if (uvIdx != null ? !uvIdx.equals(live.uvIdx) : live.uvIdx != null)
            return false;
        if (source != null ? !source.equals(live.source) : live.source != null)
            return false;
        if (windDesc != null ? !windDesc.equals(live.windDesc) : live.windDesc != null)
            return false;
        if (weatherDesc != null ? !weatherDesc.equals(live.weatherDesc) : live.weatherDesc != null)
            return false;
        if (weatherIcon != null ? !weatherIcon.equals(live.weatherIcon) : live.weatherIcon != null)
            return false;
        if (publishTime != null ? !publishTime.equals(live.publishTime) : live.publishTime != null)
            return false;
        return url != null ? url.equals(live.url) : live.url == null;

    }

    @Override
    public int hashCode() {
        int result = airPressure;
        // The long id is folded into an int by XOR-ing its upper half into its lower half. For id
        // = Long.MIN_VALUE, id >>> 32 is 0x80000000, the XOR is 0x8000000080000000, and the int
        // cast keeps 0x80000000.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + humidity;
        result = 31 * result + weatherCode;
        result = 31 * result + (uvIdx != null ? uvIdx.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + rainfall;
        result = 31 * result + windLevel;
        result = 31 * result + feelTemperature;
        result = 31 * result + temperature;
        result = 31 * result + (windDesc != null ? windDesc.hashCode() : 0);
        result = 31 * result + (weatherDesc != null ? weatherDesc.hashCode() : 0);
        result = 31 * result + (weatherIcon != null ? weatherIcon.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (publishTime != null ? publishTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Live{" +
                "airPressure=" + airPressure +
                ", id=" + id +
                ", humidity=" + humidity +
                ", weatherCode=" + weatherCode +
                ", uvIdx='" + uvIdx + '\'' +
                ", source='" + source + '\'' +
                ", rainfall=" + rainfall +
                ", windLevel=" + windLevel +
                ", feelTemperature=" + feelTemperature +
                ", temperature=" + temperature +
                ", windDesc='" + windDesc + '\'' +
                ", weatherDesc='" + weatherDesc + '\'' +
                ", weatherIcon='" + weatherIcon + '\'' +
                ", url='" + url + '\'' +
                ", publishTime='" + publishTime + '\'' +
                '}';
    }

    /**
     build live with builder.
     */
    public static final class LiveBuilder {
        /**
         * The int and long fields default to their type's minimum as an "unset" marker. The last
         * four strings have no initializer and so start as null, unlike the first three, which
         * start as "".
         */
        int airPressure = Integer.MIN_VALUE;
        long id = Long.MIN_VALUE;
        int humidity = Integer.MIN_VALUE;
        int weatherCode = Integer.MIN_VALUE;
        String uvIdx = "";
        String source = "";
        int rainfall = Integer.MIN_VALUE;
        int windLevel = Integer.MIN_VALUE;
        int feelTemperature = Integer.MIN_VALUE;
        int temperature = Integer.MIN_VALUE;
        String windDesc = "";
        String weatherDesc;
        String weatherIcon;
        String url;
        String publishTime;

        /**
         * Does no validation: any combination of set and unset values gives a Live. Each call
         * makes a new instance, so one builder can produce several records that each hold the
         * values present at the time of the call.
         */
        public final Live build() {
            return new Live(this);
        }
    }
}
