package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;

import java.util.List;

/**
 * Room DAO for the calllog table. Most filters bind the argument into LIKE, so matching ignores
 * ASCII case, and any % or _ in a name, number or id acts as a wildcard. A null argument matches
 * no row. isNew = 1 marks an unread entry: every setXAsRead method clears it, and
 * countUnreadCallLogsFromDb and getUnreadNotifications read the same flag, so the count and the
 * notifications drop together. updateNameforIdCallLogDb only renames rows whose name still matches
 * their own number, so a name already set by the user is kept. insertAllCallLogsToDb replaces a
 * row whose key already exists instead of failing.
 */
@Dao
public interface CallLogDao {

    //insert all call logs
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllCallLogsToDb(CallLog... callLogs);

    //delete call log
    @Delete
    void deleteCallLogsFromDb(CallLog callLog);

    //delete all call logs
    @Query("DELETE FROM calllog")
    void deleteAllCallLogsFromDb();

    //delete call logs older than the given time
    @Query("DELETE FROM calllog WHERE time < :days")
    void deleteOldCallLogsFromDb(int days);

    //update the name of a call log
    @Query("update callLog set name = :name where callId like:callId")
    void updateCallLogDb(String name, String callId);

    //update name of call logs for a user still named by number
    @Query("update callLog set name = :name where userId like:userId AND name LIKE number")
    void updateNameforIdCallLogDb(String userId, String name);

    //update user id of a call log
    @Query("update callLog set userId = :userId where id like:id AND number = :number")
    void updateUserIdforIdCallLogDb(String id, String userId, String number);

    //update name of all call logs for a number
    @Query("update callLog SET name = :name where number LIKE :number")
    void updateAllNamesforNumberCallLogDb(String number, String name);

    //update a call log with the crm contact its caller was found as
    @Query("update callLog set name = :name, crmId = :crmId, isCrm = '1' where callId like :callId")
    void updateCrmCallLogDb(String name, String crmId, String callId);

    //get all call logs
    @Query("SELECT * FROM calllog ORDER BY time DESC")
    List<CallLog> getAllCallLogsFromDb();

    //get all call logs for a user
    @Query("SELECT * FROM calllog where userId LIKE:userId ORDER BY time DESC")
    List<CallLog> getAllCallLogsByUseIdFromDb(String userId);

    //get all call logs of a type
    @Query("SELECT * FROM calllog where callType like '%'||:type||'%' ORDER BY time DESC ")
    List<CallLog> getAllCallLogsByTypeFromDb(String type);

    //get id from callId
    @Query("SELECT id FROM calllog where callId like:callId")
    String getIdifCallIdExistsCallLogDb(String callId);

    //count all call logs
    @Query("SELECT COUNT(*) from calllog")
    int countCallLogsFromDb();

    //count unread call logs
    @Query("SELECT COUNT(*) from calllog WHERE isNew = 1")
    int countUnreadCallLogsFromDb();

    //get all unread notifications
    @Query("SELECT calllog.callId,calllog.msg,calllog.time,calllog.name,calllog.userId,calllog.isRead,calllog.isNew,calllog.number,calllog.callType,calllog.groupId,calllog.groupName FROM calllog WHERE isNew = 1 ORDER BY calllog.time DESC")
    List<NotifyModel> getUnreadNotifications();

    //Set all call logs read
    @Query("UPDATE calllog set isNew = 0")
    void setAllCallLogsAsReadInDb();

    //Set call logs read for a name
    @Query("UPDATE calllog set isNew = 0 where name like:name")
    void setSelectedNameCallLogsAsReadInDb(String name);

    //Set call logs read for a group and user
    @Query("UPDATE calllog set isNew = 0 where name like:name and userId like:userId")
    void setSelectedGroupCallLogsAsReadInDb(String name, String userId);

    //Set call logs read for a crm contact
    @Query("UPDATE calllog set isNew = 0 where crmId like:crmId")
    void setSelectedCrmCallLogAsReadInDb(String crmId);

    //Set call logs read for a user
    @Query("UPDATE calllog set isNew = 0 where userId like:userId")
    void setSelectedUserCallLogsAsReadInDb(String userId);

    //Set call logs read matching name, number or group name
    @Query("UPDATE calllog set isNew = 0  where name like:name OR number like:number OR groupName like:groupName")
    void setSelectedCallLogsAsReadInDb(String name, String number, String groupName);
}
