/*
 * Holds the caller details of one voicemail entry as bound by Simple XML, and cleans two fields up
 * when they are read or set. Simple fills annotated fields directly rather than through setters,
 * so the getters repeat the setters' cleanup and write the result back into the field. Address
 * loses every "tel:", and a userId without "@" gets "@" plus the instant message domain from
 * PreferenceManager.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemaillist;

import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CallingPartyInfo {

    @Element(required = false)
    private String address;

    @Element(required = false)
    private String name;

    @Element(required = false)
    private String userId;
    /**
     * Log tag only; it carries no annotation, so Simple ignores it.
     */
    private String TAG = "CallingPartyInfo";

    public String getAddress() {

        // replace strips every occurrence, not just a prefix, and trim runs after it, so "tel:
        // 1001 " becomes "1001".
        if (address != null && address.contains("tel:")) {
            this.address = address.replace("tel:", "").trim();
        }

        return address;
    }

    public void setAddress(String address) {


        if (address != null && address.contains("tel:")) {
            this.address = address.replace("tel:", "").trim();
        } else
            this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {

        // Null or empty ids pass through untouched, and a second call finds the "@" and skips
        // appending.
        if(userId != null && !userId.isEmpty()) {
            // Append instantMessageDomain to UserId if it is missing. If UserId already contains a domain leave as is.
            if (!userId.contains("@")) {
                userId = userId.concat("@" + PreferenceManager.getInstance().getInstantMessageDomain());
                AppLogger.d(TAG, "Appending instantMessageDomain to userId: " + userId);
            }
        }

        return userId;
    }

    public void setUserId(String userId) {

        if(userId != null && !userId.isEmpty()) {
            // Append instantMessageDomain to UserId if it is missing. If UserId already contains a domain leave as is.
            if (!userId.contains("@")) {
                userId = userId.concat("@" + PreferenceManager.getInstance().getInstantMessageDomain());
                AppLogger.d(TAG, "Appending instantMessageDomain to userId: " + userId);
            }
        }

        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so values read from XML appear uncleaned until their getter has
        // run.
        return "CallingPartyInfo{" +
                "address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
