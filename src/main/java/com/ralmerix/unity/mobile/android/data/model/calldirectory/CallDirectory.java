/*
 * Serializable record pairing a generated integer id with a name and a user id.
 */
package com.ralmerix.unity.mobile.android.data.model.calldirectory;

import androidx.room.PrimaryKey;

import java.io.Serializable;

public class CallDirectory implements Serializable {

    /**
     * With Room's autoGenerate, an id of 0 counts as unset on insert and the database assigns the
     * key, so new rows should keep 0 here.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
