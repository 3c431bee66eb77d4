package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.annotation.NonNull;
import androidx.room.Entity;

// one row per number of a phone-book contact that has several numbers
@Entity(tableName = "phoneContacts", primaryKeys = {"contactId", "number"})
public class PhoneContacts {

    // id of the contact's row in directories
    private int id;
    @NonNull
    private String contactId;
    @NonNull
    private String number;
    private String number_c;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber_c() {
        return number_c;
    }

    public void setNumber_c(String number_c) {
        this.number_c = number_c;
    }
}
