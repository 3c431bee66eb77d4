/*
 * Declares Room queries over the crmDirectories table: insert-or-replace, delete by entity, by
 * crmId or all, a name-sorted listing, a count, an existence check and a single-row fetch by
 * crmId. One query reads the calllog table instead, returning the call logs tied to a CRM contact.
 */
package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;

import java.util.List;

@Dao
public interface CrmDirectoriesDao {

    //Insert new directory contacts
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllCrmDirectoriesToDb(CrmDirectories... contacts);

    @Delete
    void deleteCrmDirectoriesFromDb(CrmDirectories directory);

    /**
     * Removes every row whose crmId matches the LIKE pattern; a value holding % or _ can match
     * more than one id.
     */
    @Query("delete from crmDirectories where crmId LIKE :crmId")
    void deleteCrmDirectoryfromDb(String crmId);

    @Query("DELETE FROM crmDirectories")
    void deleteAllCrmDirectoriesFromDb();

    @Query("SELECT * FROM crmDirectories ORDER BY name COLLATE NOCASE ASC")
    List<CrmDirectories> getAllCrmDirectoriesFromDb();

    @Query("SELECT COUNT(*) from crmDirectories")
    int countCrmDirectoriesFromDb();

    @Query("select exists(select * from crmDirectories where crmId like:crmId)")
    boolean isCrmIdExistsinDb(final String crmId);

    @Query("SELECT * FROM crmDirectories WHERE crmId LIKE :crmId")
    CrmDirectories getCrmDirectoryforCrmIdFromDb(String crmId);

    /**
     * Reads calllog rows whose crmId was set by CallLogDao's updateCrmCallLogDb, so the result
     * lists calls already matched to this CRM contact.
     */
    @Query("SELECT * FROM calllog WHERE crmId LIKE :crmId")
    List<CallLog> getCrmCallLogsFromDb(String crmId);

}
