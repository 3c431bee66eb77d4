/*
 * Holds one list row that can be either a call or a message. The call fields and the message
 * fields share one object, and mixedType alone decides which view type the row reports through
 * getItemType. Fields that do not belong to a row's kind stay null or zero.
 */
package com.ralmerix.unity.mobile.android.data.model.all;

import java.util.Date;

/*
 * One row of the contact "All" tab: either a call log ("callLog") or an IM message ("imMessages").
 */
public class MixedItem extends ViewItem {

    /**
     * The two values mixedType is compared against; only the message constant is tested, and any
     * other value counts as a call.
     */
    public static final String MIXED_TYPE_CALL_LOG = "callLog";
    public static final String MIXED_TYPE_IM_MESSAGES = "imMessages";

    private String id;
    private String userId;
    private String name;
    private String number;
    private String type;
    private Date time;
    private String callId;
    private String isCrm;
    private String crmId;
    private String message;
    private int sendOrReceive;
    private String mixedType;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSendOrReceive() {
        return sendOrReceive;
    }

    public void setSendOrReceive(int sendOrReceive) {
        this.sendOrReceive = sendOrReceive;
    }

    public String getMixedType() {
        return mixedType;
    }

    public void setMixedType(String mixedType) {
        this.mixedType = mixedType;
    }

    @Override
    public int getItemType() {
        // equals is called on the constant, so a null mixedType does not throw and yields
        // TYPE_CALL; "imMessages" gives TYPE_MESSAGE, and "callLog" or any other value gives
        // TYPE_CALL.
        return MIXED_TYPE_IM_MESSAGES.equals(mixedType) ? TYPE_MESSAGE : TYPE_CALL;
    }
}
