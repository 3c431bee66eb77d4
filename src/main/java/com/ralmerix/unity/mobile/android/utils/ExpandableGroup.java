/*
 * Holds a title and a list of Parcelable items and writes both to a Parcel, so a group can be
 * passed between Android components. The list follows a one-byte marker, 0 for a null list and 1
 * for a present one, and the Parcel constructor reads fields back in that same order.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// A titled group of items shown as one expandable section.
public class ExpandableGroup<T extends Parcelable> implements Parcelable {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    /**
     * Must read in the order writeToParcel writes: title, marker byte, then the list, which is
     * loaded with this class's class loader.
     */
    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        if (in.readByte() == 1) {
            items = new ArrayList<>();
            in.readList(items, getClass().getClassLoader());
        } else {
            items = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        if (items == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(items);
        }
    }
}
