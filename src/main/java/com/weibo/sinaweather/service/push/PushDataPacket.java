/*
 * Carries one received push as a tag string plus a Bundle of extras, and lets it travel inside an
 * Intent through Parcelable. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, tag then bundle, so the two must change together.
 */
package com.weibo.sinaweather.service.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PushDataPacket implements Parcelable {
    String pushTag;
    Bundle extras = new Bundle();

    public PushDataPacket() {
    }

    protected PushDataPacket(Parcel in) {
        pushTag = in.readString();
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushTag);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushDataPacket> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new PushDataPacket(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new PushDataPacket[size];
        }
    };
}
