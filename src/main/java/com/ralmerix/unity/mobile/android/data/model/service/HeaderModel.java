/*
 * A titled group of Items for an expandable list, built from a title and item list or from a
 * Parcel, both handled by ExpandableGroup.
 */
package com.ralmerix.unity.mobile.android.data.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralmerix.unity.mobile.android.utils.ExpandableGroup;

import java.util.List;

public class HeaderModel extends ExpandableGroup<Items> implements Parcelable {
    public HeaderModel(String title, List<Items> items) {
        super(title, items);
    }


    protected HeaderModel(Parcel in) {
        super(in);
    }


}
