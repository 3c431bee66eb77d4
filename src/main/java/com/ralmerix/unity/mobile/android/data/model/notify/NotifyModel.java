/*
 * Room query result shape, not an entity: there is no @Entity, and Room fills each field from the
 * selected column with the matching name, so the ColumnInfo names below decide what a query must
 * select.
 */
package com.ralmerix.unity.mobile.android.data.model.notify;

import androidx.room.ColumnInfo;

public class NotifyModel {

    /**
     * Room reads id from a column named callId; a query that selects a column called id leaves
     * this field null.
     */
    @ColumnInfo(name = "callId")
    private String id;
    private String userId;
    private String name;
    private String number;
    // epoch millis as text (getDateTimeMsCL parses it)
    private String time;
    /**
     * details is filled from the msg column, the column name CallLog uses for its message field.
     */
    @ColumnInfo(name = "msg")
    private String details;
    // which table the row comes from: callLog, imMessages or voiceMail;
    // getUnreadNotifications reads calllog only, so rows without a notifyType column are call logs
    private String notifyType = "callLog";
    /**
     * isCrm and crmId are text and stay null when a query does not select them.
     */
    private String isCrm;
    private String crmId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getIsCrm() {
        return isCrm;
    }

    public void setIsCrm(String isCrm) {
        this.isCrm = isCrm;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }
}
