/*
 * Declares the Room queries over the crmContactLookup table, which ties phone numbers to CRM
 * contacts: bulk insert-or-replace, single and full delete, a name-sorted listing, a count, a
 * lookup of one contact by number and a yes/no check on a number. Two queries also read
 * crmDirectories, so a crmId found in either table yields its type or accountId. Number matches
 * use LIKE, which in SQLite compares ASCII letters without case and treats % and _ in the argument
 * as wildcards.
 */
package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;

import java.util.List;

/**
 * The lookup, type and accountId queries give null when no row matches, and the exists check gives
 * false.
 */
@Dao
public interface CrmContactLookupDao {

    //insert all contacts
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllCrmContactsToDb(CrmContactLookup... contacts);

    //delete contact
    @Delete
    void deleteCrmContactsFromDb(CrmContactLookup contacts);

    //delete all contacts
    @Query("DELETE FROM crmContactLookup")
    void deleteAllCrmContactsFromDb();

    //get all contacts
    @Query("SELECT * FROM crmContactLookup ORDER BY name COLLATE NOCASE ASC")
    List<CrmContactLookup> getAllCrmContactsFromDb();

    //count all contacts
    @Query("SELECT COUNT(*) from crmContactLookup")
    int countCrmContactsFromDb();

    //find a contact
    @Query("SELECT * FROM crmContactLookup where number like :number limit 1")
    CrmContactLookup crmContactLookup(String number);

    //get contactType
    @Query("select type from (select type from crmcontactlookup where crmId=:crmId union select type from crmDirectories where crmId=:crmId) limit 1")
    String getContactTypeFromCrmIdDb(String crmId);

    //get accountId
    @Query("select accountId from (select accountId from crmcontactlookup where crmId=:crmId union select accountId from crmDirectories where crmId=:crmId) limit 1")
    String getAccountIdFromCrmIdDb(String crmId);

    //check if crm number exists
    @Query("select exists(select * from crmContactLookup where number like:crmNumber)")
    boolean isCrmNumberExistsinContactLookupDb(final String crmNumber);
}
