/*
 * Bundles a Live, an Aqi, lists of Forecast, AirQuality and Hourly entries and a name, and moves
 * them across Android Parcels. writeToParcel sends the two single objects and then the three lists
 * as arrays. CREATOR reads them back in that order into a CityInfoBuilder and passes its fields to
 * the private constructor. The constructor exposes each list only through an unmodifiable view.
 */
package com.weibo.tqt.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CityInfo implements Parcelable {

    private final Live live;
    private final Aqi aqi;
    private final List<Forecast> forecastList;
    private final List<AirQuality> airQualityList;
    private final List<Hourly> hourlyList;

    private final String name;

    private CityInfo(Live live, Aqi aqi, List<Forecast> forecastList, List<AirQuality> airQualityList,
                     List<Hourly> hourlyList, String name) {
        this.live = live;
        this.aqi = aqi;
        // unmodifiableList wraps rather than copies, so the lists cannot be changed through this
        // object, but changes made to the passed lists still show through.
        this.forecastList = Collections.unmodifiableList(forecastList);
        this.airQualityList = Collections.unmodifiableList(airQualityList);
        this.hourlyList = Collections.unmodifiableList(hourlyList);
        this.name = name;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityInfo cityInfo = (CityInfo) o;

        // Lists compare element by element through List.equals, so order counts; name takes no
        // part in equals or hashCode.
        if (live != null ? !live.equals(cityInfo.live) : cityInfo.live != null) return false;
        if (aqi != null ? !aqi.equals(cityInfo.aqi) : cityInfo.aqi != null) return false;
        if (forecastList != null ? !forecastList.equals(cityInfo.forecastList) : cityInfo.forecastList != null)
            return false;
        if (airQualityList != null ? !airQualityList.equals(cityInfo.airQualityList) :
                cityInfo.airQualityList != null) return false;
        return hourlyList != null ? hourlyList.equals(cityInfo.hourlyList) : cityInfo.hourlyList == null;

    }

    @Override public int hashCode() {
        int result = live != null ? live.hashCode() : 0;
        result = 31 * result + (aqi != null ? aqi.hashCode() : 0);
        result = 31 * result + (forecastList != null ? forecastList.hashCode() : 0);
        result = 31 * result + (airQualityList != null ? airQualityList.hashCode() : 0);
        result = 31 * result + (hourlyList != null ? hourlyList.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "CityInfo{" +
                "live=" + live +
                ", aqi=" + aqi +
                ", forecasstList=" + forecastList +
                ", airQualityList=" + airQualityList +
                ", hourlyList=" + hourlyList +
                '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.live, flags);
        dest.writeParcelable(this.aqi, flags);
        // Each list is copied into an array of its own element type because writeParcelableArray
        // takes an array; each element goes out with its class name so the reader can rebuild the
        // right type.
        Forecast[] forecasts = new Forecast[this.forecastList.size()];
        this.forecastList.toArray(forecasts);
        dest.writeParcelableArray(forecasts, flags);
        AirQuality[] airQualitys = new AirQuality[this.airQualityList.size()];
        this.airQualityList.toArray(airQualitys);
        dest.writeParcelableArray(airQualitys, flags);
        Hourly[] hourlys = new Hourly[this.hourlyList.size()];
        this.hourlyList.toArray(hourlys);
        dest.writeParcelableArray(hourlys, flags);
    }

    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }

        @Override public CityInfo createFromParcel(Parcel parcel) {
            CityInfoBuilder builder = new CityInfoBuilder();
            // CityInfo's class loader is passed so the reader can load the classes named in the
            // parcel.
            builder.live = parcel.readParcelable(CityInfo.class.getClassLoader());
            builder.aqi = parcel.readParcelable(CityInfo.class.getClassLoader());
            // readParcelableArray returns a Parcelable[], not a Forecast[], so elements are cast
            // and added one at a time; casting the whole array would throw ClassCastException.
            Parcelable[] forecasts = parcel.readParcelableArray(CityInfo.class.getClassLoader());
            for (Parcelable forecast : forecasts) {
                builder.forecastList.add((Forecast) forecast);
            }
            Parcelable[] airQualitys = parcel.readParcelableArray(CityInfo.class.getClassLoader());
            for (Parcelable airQuality : airQualitys) {
                builder.airQualityList.add((AirQuality) airQuality);
            }
            Parcelable[] hourlys = parcel.readParcelableArray(CityInfo.class.getClassLoader());
            for (Parcelable hourly : hourlys) {
                builder.hourlyList.add((Hourly) hourly);
            }
            // The reads must keep the order of writeToParcel; name is not written there, so it
            // stays at the builder's null.
            return new CityInfo(builder.live, builder.aqi, builder.forecastList, builder.airQualityList,
                    builder.hourlyList, builder.name);
        }
    };

    public static final class CityInfoBuilder {
        /**
         * There is no build method here: CREATOR fills these fields and calls the private
         * constructor itself. The lists start empty, so an empty parcel array gives an empty list.
         */
        Live live = Live.createDefault();
        Aqi aqi = Aqi.create();
        List<Forecast> forecastList = new ArrayList<Forecast>();
        List<AirQuality> airQualityList = new ArrayList<AirQuality>();
        List<Hourly> hourlyList = new ArrayList<Hourly>();
        String name = null;
    }
}
