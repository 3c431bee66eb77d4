/*
 * A list row holding a date string; getType always returns TYPE_DATE from the ViewItem base of
 * this package.
 */
package com.ralmerix.unity.mobile.android.data.model.getmessages;

public class DateItem extends ViewItem {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getType() {
        return TYPE_DATE;
    }
}
