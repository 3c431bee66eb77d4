/*
 * Room entity for the imMessages table, one row per instant message with sender details, text,
 * time, direction, a read flag and group data. The Date time field needs a registered Room type
 * converter to be stored.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "imMessages")
public class ImMessages {

    /**
     * The key is a primitive long without autoGenerate, so each message needs its own id before
     * insert; left unset, every row would have id 0 and conflict.
     */
    @PrimaryKey
    private long id;
    private String userId;
    private String name;
    private String number;
    private String message;
    private Date time;
    /**
     * sendOrReceive is an int flag that is 0 on a new object; the values it takes come from
     * callers.
     */
    private int sendOrReceive;
    private String uniqueid;
    // 0 = received and not seen yet, 1 = seen/sent
    @ColumnInfo(name = "isRead")
    private int notify;
    /**
     * type is numeric here, while CallLog and Directories keep type as text.
     */
    private int type;
    private String groupId;
    private String groupName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getSendOrReceive() {
        return sendOrReceive;
    }

    public void setSendOrReceive(int sendOrReceive) {
        this.sendOrReceive = sendOrReceive;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
}
