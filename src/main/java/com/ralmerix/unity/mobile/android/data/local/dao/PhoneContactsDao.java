package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.PhoneContacts;

import java.util.List;

@Dao
public interface PhoneContactsDao {

    //insert numbers of phone contacts
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllPhoneContacts(PhoneContacts... phoneContacts);

    //count all numbers
    @Query("SELECT COUNT(*) FROM phoneContacts")
    int countPhoneContacts();

    //get all numbers of a phone contact
    @Query("SELECT * FROM phoneContacts WHERE contactId = :contactId")
    List<PhoneContacts> getPhoneContactsforContactId(String contactId);
}
