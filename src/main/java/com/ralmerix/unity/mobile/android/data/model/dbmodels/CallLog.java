/*
 * Room maps this bean to the callLog table: each private field with its getter and setter becomes
 * a column, and id is the primary key. Implementing Serializable lets a whole row travel through
 * Java serialization, which needs every field type to be serializable, as String, int and Date
 * are.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

@Entity(tableName = "callLog")
public class CallLog implements Serializable {

    /**
     * Room rejects a null String primary key, so id has to be set before insert; callId is a
     * separate, nullable column and is not the key.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String callId;
    private String userId;
    private String idType;
    private String name;
    private String number;
    /**
     * Room has no built-in column type for Date, so storing this field depends on a registered
     * type converter.
     */
    private Date time;
    /**
     * Code uses getType and setType, but SQL written against this table must name the column
     * callType.
     */
    @ColumnInfo(name = "callType")
    private String type;
    // 1 = new (unread) until the call log is marked read
    private int isNew = 1;
    /**
     * notify and isRead are plain int columns that start at 0 on a new object, whereas isNew
     * starts at 1.
     */
    private int notify;
    private int isRead;
    private String callStatus;
    private String msg;
    private String groupId;
    private String groupName;
    /**
     * Unlike the int flags, isCrm is text, so a check on it is a string comparison and may meet
     * null.
     */
    private String isCrm;
    private String crmId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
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

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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
