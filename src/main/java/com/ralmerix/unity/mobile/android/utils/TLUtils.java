/*
 * Small helpers reached through one lazily created instance: email validation, date parsing,
 * taking the tail of a number, and opening the system's email, SMS, dialer, browser and share
 * screens. Each launch helper builds an Intent and hands it to start, which does nothing for a
 * null activity and only logs when no app can handle the intent.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TLUtils {

    private static final String TAG = TLUtils.class.getSimpleName();
    // The date format DatePickerFragment produces and reads back ("yyyy-M-d").
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static TLUtils utils;

    private TLUtils() {
    }

    public static synchronized TLUtils getUtils() {
        if (utils == null) {
            utils = new TLUtils();
        }
        return utils;
    }

    /**
     * False for null or empty input; otherwise Android's email pattern must match the whole
     * string.
     */
    public boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A new formatter is built on each call. Numeric fields also accept single digits when
     * parsing, so "2024-3-7" gives 7 March 2024. Text that fails to parse is logged and replaced
     * by the current date instead of returning null.
     */
    public Date getDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            AppLogger.d(TAG, "Exception in getDate: " + e);
            return new Date();
        }
    }

    // The last `count` characters of the number (the whole number when it is shorter).
    public String getLastDigits(String number, int count) {
        // A null number is returned as null. For example, "5551234567" with count 4 gives "4567".
        if (number == null || number.length() <= count) {
            return number;
        }
        return number.substring(number.length() - count);
    }

    public void emailCompose(Activity activity, String email, String subject, String body) {
        // The address is percent-encoded into the mailto URI and, when non-empty, also passed as
        // EXTRA_EMAIL; subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, intent);
    }

    public void sendSms(Activity activity, String number) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number))));
    }

    public void openDialPad(Activity activity, String number) {
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    public void openWebPage(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void shareData(Activity activity, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser titled with the subject, so the user picks the target app each
        // time.
        start(activity, Intent.createChooser(intent, subject));
    }

    /**
     * The single launch point for every helper above: a null activity is ignored, and a missing
     * handler app is logged instead of crashing.
     */
    private void start(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.d(TAG, "No activity for " + intent + ": " + e);
        }
    }
}
