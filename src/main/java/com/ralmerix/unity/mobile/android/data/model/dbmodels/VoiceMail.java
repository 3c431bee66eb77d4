/*
 * Room entity for the voiceMail table, one row per voice mail with caller details, time, duration,
 * read flags, group and CRM data. Because it is Serializable, a row can pass through Java
 * serialization, and the Date field needs a registered Room type converter to be stored.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

@Entity(tableName = "voiceMail")
public class VoiceMail implements Serializable {

    /**
     * id is the non-null key; messageId is a separate nullable column and is not declared unique.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String messageId;
    private String userId;
    private String name;
    private String number;
    private Date time;
    /**
     * duration is text, so it is not parsed or checked here.
     */
    private String duration;
    /**
     * notify and isRead both start at 0; unlike CallLog, there is no isNew column defaulting to 1.
     */
    private int notify;
    private int isRead;
    private String groupId;
    private String groupName;
    /**
     * isCrm is text rather than an int flag, so checks on it compare strings and may meet null.
     */
    private String isCrm;
    private String crmId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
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
