/*
 * Maps one call log entry element to five string fields with Simple XML. Every element is
 * optional, so a missing one leaves its field null, and unmapped elements are skipped because
 * strict is false. No value is parsed or checked here; callers format or convert them.
 */
package com.ralmerix.unity.mobile.android.data.model.calllog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * One XSI call log entry:
 * <callLogsEntry><countryCode/><phoneNumber/><name/><time>2019-01-01T10:00:00.000Z</time><callLogId/></callLogsEntry>
 */
@Root(name = "callLogsEntry", strict = false)
public class CallLogsEntry {

    /**
     * Country code and phone number arrive as separate elements; nothing here joins them, so a
     * caller building a full number must combine the two.
     */
    @Element(name = "countryCode", required = false)
    private String countryCode;

    @Element(name = "phoneNumber", required = false)
    private String phoneNumber;

    @Element(name = "name", required = false)
    private String name;

    /**
     * Kept as the raw timestamp text; converting it to a date is left to the caller, which must
     * handle null and unparseable values.
     */
    @Element(name = "time", required = false)
    private String time;

    @Element(name = "callLogId", required = false)
    private String callLogId;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    @Override
    public String toString() {
        return "CallLogsEntry{" +
                "countryCode='" + countryCode + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", callLogId='" + callLogId + '\'' +
                '}';
    }
}
