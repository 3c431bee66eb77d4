package com.ralmerix.unity.mobile.android;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Parts of the XSI documents the tests seed in the XSI stand-in. */
public final class XsiDocuments {

    private XsiDocuments() {
    }

    /** A call log entry as XSI lists it under placed, received or missed; time in milliseconds. */
    public static String callLogsEntry(String number, String name, long time, String id) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses UTC
        // with a literal Z: time 0 gives "1970-01-01T00:00:00.000Z".
        SimpleDateFormat xsiTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        xsiTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        return callLogsEntry(number, name, xsiTime.format(new Date(time)), id);
    }

    /** A call log entry as XSI lists it under placed, received or missed; time as XSI writes it. */
    public static String callLogsEntry(String number, String name, String time, String id) {
        // Values are inserted without XML escaping, so arguments must not contain characters such
        // as & or <.
        return "<callLogsEntry><countryCode>1</countryCode><phoneNumber>" + number + "</phoneNumber><name>" + name
                + "</name><time>" + time + "</time><callLogId>" + id + "</callLogId></callLogsEntry>";
    }
}
