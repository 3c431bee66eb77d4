package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;

import java.util.List;

@Dao
public interface ImMessagesDao {

    // insert data
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllImMessages(ImMessages... dataList);

    // delete data
    @Delete
    void delete(ImMessages dataList);

    // get data all
    @Query("SELECT * FROM imMessages ORDER BY time COLLATE NOCASE DESC")
    List<ImMessages> getAllImMessages();

    // get messages of type 1
    @Query("SELECT * FROM imMessages WHERE userId LIKE :userId ORDER BY time COLLATE NOCASE DESC")
    List<ImMessages> getImMessagesForUser(String userId);


    // delete data all
    @Query("DELETE FROM imMessages")
    void deleteAllImMessages();

    // count all
    @Query("SELECT COUNT(*) from imMessages")
    int countImMessages();

    // count unread
    @Query("SELECT COUNT(*) from imMessages WHERE isRead = 0")
    int countUnreadImMessages();

    //Set all ImMessages read
    @Query("UPDATE imMessages set isRead = 1")
    void setAllImMessagesAsReadInDb();

    //Set ImMessages read for a name
    @Query("UPDATE imMessages set isRead = 1 where name like:name")
    void setSelectedNameImMessagesAsReadInDb(String name);

    //Set ImMessages read for a group and user
    @Query("UPDATE imMessages set isRead = 1 where groupId like:groupId and userId like:userId")
    void setSelectedGroupImMessagesAsReadInDb(String groupId, String userId);

    //Set all ImMessages read for a user
    @Query("UPDATE imMessages set isRead = 1 where userId like:userId")
    void setSelectedUserImMessagesAsReadInDb(String userId);

    //Set ImMessages read matching name, number or group name
    @Query("UPDATE imMessages set isRead = 1  where name like:name OR number like:number OR groupName like:groupName")
    void setSelectedImMessagesAsReadInDb(String name, String number, String groupName);

    //Update name of a user's ImMessages
    @Query("UPDATE imMessages set name = :name where userId like:userId")
    void updateImMessagesNameInDb(String userId, String name);
}
