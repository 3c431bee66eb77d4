/*
 * Room entity for the crmContactLookup table: a flat row of name, number and type alongside crmId
 * and accountId, all stored as text columns named after the fields.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "crmContactLookup")
public class CrmContactLookup {

    /**
     * Only id is the key, so several rows may share a number, crmId or accountId; id must be
     * non-null before insert.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String crmId;
    private String accountId;
    private String name;
    private String number;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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
}
