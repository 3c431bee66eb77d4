/*
 * WorkManager Worker base with shared helpers for background jobs. These cover phone-number
 * cleanup, elapsed-time checks that decide when keep-alive, license, branding or license-clearing
 * requests are due, date and tick conversion, server-address trimming and Gson serialisation. Each
 * interval check subtracts a stored millisecond timestamp from getTimeMillis and compares the
 * result in whole seconds.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.NetworkHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class BaseWorker extends Worker {
    private String TAG = "BaseWorker";

    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    protected boolean isNetworkAvailable() {
        return NetworkHelper.getInstance().isNetworkAvailable();
    }

    protected String getReplacedNumber(String uSubjectNumber) {
        String replacedNumber;
        // Same cleanup as in BaseService: non-digits other than '+' are dropped, then every '+' is
        // replaced if the preference is non-empty.
        replacedNumber = uSubjectNumber.replaceAll("[^+0-9]", "");

        if (replacedNumber.contains("+") && PreferenceManager.getInstance().getReplacePlusWith().length() > 0) {
            replacedNumber = replacedNumber.replaceAll(Pattern.quote("+"), PreferenceManager.getInstance().getReplacePlusWith());
        }
        return replacedNumber;
    }

    protected String getLast6Digits(String subjectPhoneNumber) {
        String last6Digits = subjectPhoneNumber;

        if (subjectPhoneNumber.length() >= 6) {
            last6Digits = subjectPhoneNumber.substring(subjectPhoneNumber.length() - 6);
        }
        return last6Digits;
    }

    protected String getEncodedNumber(String phoneNumber) {
        String encodedNumber = phoneNumber;

        // Only a leading '+' triggers encoding, but replace then swaps every '+' for the URL
        // escape %2B. Hyphens are always removed, so "+1-555" becomes "%2B1555".
        if (phoneNumber.startsWith("+")) {
            encodedNumber = phoneNumber.replace("+", "%2B").trim();
        }
        encodedNumber = encodedNumber.replaceAll("-", "");

        return encodedNumber;
    }

    protected String replaceUnwantedCharacters(String number)
    {
        String replacedNumber=number;
        // Like getEncodedNumber, but every '+' is dropped instead of escaped: "+44-20" becomes
        // "4420".
        if(number.startsWith("+"))
        {
            replacedNumber=number.replace("+","").trim();
        }
        replacedNumber=replacedNumber.replaceAll("-", "");

        return replacedNumber;
    }

    protected long getTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    protected boolean hastoSendKeepAliveRequest(long lastKeepAliveTime) {
        long currentTime = getTimeMillis();

        // Integer division truncates, so 1,499,999 ms gives 1499 and returns false. The 1500 s
        // threshold is 25 minutes. A stored time of 0 is always due; a future time gives a
        // negative interval and never is.
        long interval = (currentTime - lastKeepAliveTime)/1000;
        return interval >= 1500L;
    }

    protected boolean hastoSendLicenseRequest(long lastLicenseRequestTime) {
        long currentTime = getTimeMillis();

        long interval = (currentTime - lastLicenseRequestTime) / 1000;
        AppLogger.d(TAG, "License request interval: " + interval);
        // 43200 s is 12 hours; the same threshold is used for branding below.
        return interval >= 43200L;
    }

    protected boolean hastoSendBrandingRequest(long lastBrandingRequestTime) {
        long currentTime = getTimeMillis();

        long interval = (currentTime - lastBrandingRequestTime) / 1000;
        AppLogger.d(TAG, "Branding request interval: " + interval);
        return interval >= 43200L;
    }

    protected boolean hastoClearUserLicense(long lastTokenErrorTime) {
        long currentTime = getTimeMillis();

        long interval = (currentTime - lastTokenErrorTime) / 1000;
        AppLogger.d(TAG, "Clear user license interval: " + interval);
        // 86400 s is 24 hours after the last token error.
        return interval >= 86400L;
    }

    protected Date getDateTimeMsCL(String dateTemp) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.getDefault());
        SimpleDateFormat iso8601Format2 = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.getDefault());

        try {
            Date date;
            // Same parsing and fallback as in BaseService: a literal Z is parsed as GMT, otherwise
            // a numeric offset is read, and a dashless value is read as epoch milliseconds.
            if (dateTemp.contains("Z")) {
                iso8601Format.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = iso8601Format.parse(dateTemp);
            }
            else {
                date = iso8601Format2.parse(dateTemp);
            }
            return date;
        }
        catch (Exception e) {
            try {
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


    protected long getTimeinSecondsFromCsharpTicks(long timeToConvert)
    {
        long seconds = timeToConvert - 621355968000000000L;     // Ticks Difference between C# and JAVA

        // Subtracting the tick count at the Unix epoch and dividing 100-ns ticks by 10,000 gives
        // epoch milliseconds: 621355968010000000 becomes 10,000,000, then 1000.
        return seconds/10000;                                   // convert ticks to milliseconds
    }

    protected String getLastDigits(String number, int howMuch) {
        String last6Digits = number;

        // A general form of getLast6Digits; howMuch must not be negative, or substring is asked to
        // start past the end and throws.
        if (number.length() >= howMuch) {
            last6Digits = number.substring(number.length() - howMuch);
        }
        return last6Digits;
    }

    public String manageServerAddressInput(String serverAddress) {
        try {
            serverAddress = serverAddress.replace("https:", "");
            serverAddress = serverAddress.replace("http:", "");
            // Every '/' is removed, not just the two after the scheme, so any path is joined onto
            // the host. A null input throws inside the try, is logged, and null is returned.
            serverAddress = serverAddress.replace("/", "");
            serverAddress = serverAddress.trim();
        }
        catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageServerAddressInput: "+e);
        }
        return serverAddress;
    }

    public String convertModelToString(Object object) {
        try {
            if (object != null) {
                return new Gson().toJson(object);
            }
            else {
                // Gson renders an empty string as two quote characters, so null input and
                // serialisation failures both yield that quoted empty JSON string.
                return new Gson().toJson("");
            }
        }
        catch (Exception e) {
            AppLogger.d(TAG, "Exception in convertModelToString: "+e);
            return new Gson().toJson("");
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        return null;
    }
}
