/*
 * Wraps one name so it can move between Android components as a Parcelable: writeToParcel writes
 * the single string, the Parcel constructor reads it back in the same order, and CREATOR builds
 * single instances and arrays from parcels.
 */
package com.ralmerix.unity.mobile.android.data.model.service;

import android.os.Parcel;
import android.os.Parcelable;

public class Items implements Parcelable {

    private final String name;

    public Items(String name) {
        this.name = name;
    }

    protected Items(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Items> CREATOR = new Creator<Items>() {
        @Override
        public Items createFromParcel(Parcel in) {
            return new Items(in);
        }

        @Override
        public Items[] newArray(int size) {
            return new Items[size];
        }
    };
}
