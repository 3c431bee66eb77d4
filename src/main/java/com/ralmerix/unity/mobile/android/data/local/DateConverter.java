package com.ralmerix.unity.mobile.android.data.local;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Converts date object to time and back to date object
 */
public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // Null maps to null in both directions. Otherwise the column stores epoch milliseconds as
        // a Long, so 1500 becomes a Date 1.5 seconds after the epoch.
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
