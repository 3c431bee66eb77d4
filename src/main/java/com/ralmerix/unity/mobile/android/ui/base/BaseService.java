/*
 * Android Service base with phone-number cleanup and ISO-8601 date helpers for subclasses. onBind
 * returns null, so clients can start it but not bind to it. The date helpers build new
 * SimpleDateFormat instances on each call and fall back to the current time when a string cannot
 * be parsed.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.NetworkHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class BaseService extends Service {

    private String TAG = "BaseService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public String getReplacedNumber(String uSubjectNumber) {
        String replacedNumber;
        // Keeps only digits and '+'. For example "+1 (555) 010-2000" becomes "+15550102000"; with
        // a replacement preference of "00" the result is "0015550102000". Pattern.quote is needed
        // because '+' is a regex quantifier.
        replacedNumber = uSubjectNumber.replaceAll("[^+0-9]", "");

        if (replacedNumber.contains("+") && PreferenceManager.getInstance().getReplacePlusWith().length() > 0) {
            replacedNumber = replacedNumber.replaceAll(Pattern.quote("+"), PreferenceManager.getInstance().getReplacePlusWith());
        }
        return replacedNumber;
    }

    public String getLast6Digits(String subjectPhoneNumber) {
        String last6Digits = subjectPhoneNumber;

        // Strings shorter than six characters are returned whole; "12345678" gives "345678".
        if (subjectPhoneNumber.length() >= 6) {
            last6Digits = subjectPhoneNumber.substring(subjectPhoneNumber.length() - 6);
        }
        return last6Digits;
    }

    protected long getTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    protected Date getDateTimeMsCL(String dateTemp) {
        try {
            SimpleDateFormat iso8601Format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.getDefault());
            SimpleDateFormat iso8601Format2 = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    Locale.getDefault());
            Date returnDate;
            // A literal Z selects the UTC pattern parsed in GMT; otherwise the pattern with a
            // numeric offset such as +0530 is used.
            if (dateTemp.contains("Z")) {
                iso8601Format.setTimeZone(TimeZone.getTimeZone("GMT"));
                returnDate = iso8601Format.parse(dateTemp);
            }
            else {
                returnDate = iso8601Format2.parse(dateTemp);
            }
            return returnDate;
        }
        catch (Exception e) {
            try {
                // Fallback for values with no dashes that are non-empty: they are read as epoch
                // milliseconds, so "1000" gives one second past the epoch. Anything else,
                // including null, yields the current time.
                if (dateTemp.length() > 0 && !dateTemp.contains("-")) {
                    return new Date(Long.parseLong(dateTemp));
                }
            }
            catch (Exception e1) {
                AppLogger.d(TAG, "Exception in getDateTimeMsCL: " + e1);
            }
            return new Date();
        }
    }

    protected boolean isNetworkAvailable() {
        return NetworkHelper.getInstance().isNetworkAvailable();
    }

    protected String getDateTimeMsCLString(String jsonDate) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.US);
        iso8601Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat iso8601Format2 = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.getDefault());

        Date returnDate;
        try {
            if (jsonDate.contains("Z")) {
                returnDate = iso8601Format.parse(jsonDate);
            }
            else {
                returnDate = iso8601Format2.parse(jsonDate);
            }
            // Re-renders in the literal-Z GMT form, so an input with offset +0530 comes out five
            // and a half hours earlier, ending in Z.
            return iso8601Format.format(Objects.requireNonNull(returnDate));
        }
        catch (ParseException e) {
            AppLogger.d(TAG, "Exception getDate: " + e);
            Date todayDate = new Date();
            return iso8601Format.format(todayDate);
        }
    }
}
