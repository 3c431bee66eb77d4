package com.ralmerix.unity.mobile.android.app;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AppConstants {

    // Day key used to group call logs / voicemails / IMs (parsed back for the headers) and the Salesforce Task ActivityDate
    public static final SimpleDateFormat sdfServerDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    // XSI-style timestamp with millis and zone offset
    public static final SimpleDateFormat sdfServerDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    // Date header of grouped lists (call logs, voicemails, contact history, notifications)
    public static final SimpleDateFormat sdfViewDateGroup = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());

    // Time of a list row, shown after "Today"/"Yesterday"
    public static final SimpleDateFormat sdfViewTimeCL = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    // Log line prefix and log file name (FileOperationsWorker)
    public static final SimpleDateFormat sdfViewDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

    // Log line prefix and log file name (AppLogger, SendLogService)
    public static final SimpleDateFormat sdfNormalDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    // Log upload: key = first 10 characters (the date), checksum = DES(key)
    public static final SimpleDateFormat sdfCheckSumDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private AppConstants() {
    }
}
