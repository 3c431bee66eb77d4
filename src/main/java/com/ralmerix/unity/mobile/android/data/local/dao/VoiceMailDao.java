package com.ralmerix.unity.mobile.android.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;

import java.util.List;

@Dao
public interface VoiceMailDao {

    //insert voice mails
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllVoiceMails(VoiceMail... voiceMails);

    //get all voice mails
    @Query("SELECT * FROM voiceMail ORDER BY time DESC")
    List<VoiceMail> getAllVoiceMailsFromDb();

    //count all voice mails
    @Query("SELECT COUNT(*) FROM voiceMail")
    int countVoiceMails();

    //count unread voice mails
    @Query("SELECT COUNT(*) FROM voiceMail WHERE isRead = 0")
    int countUnreadVoiceMailsFromDb();

    //get messageId if the message exists
    @Query("SELECT messageId FROM voiceMail WHERE messageId = :messageId")
    String getmessageIdifExistsinVoiceMailDb(String messageId);

    //delete a voice mail
    @Query("DELETE FROM voiceMail WHERE messageId = :messageId")
    void deleteVoiceMailDbforMessageId(String messageId);

    //set a voice mail read
    @Query("UPDATE voiceMail SET isRead = 1 WHERE messageId = :messageId")
    void updateVoiceMailDbforMessageId(String messageId);

    //update name and read state of a voice mail
    @Query("UPDATE voiceMail SET name = :name, isRead = :isRead WHERE id = :id")
    void updateVoiceMailDb(String name, String id, int isRead);

    //update a voice mail from a crm contact
    @Query("UPDATE voiceMail SET name = :name, crmId = :crmId, isCrm = '1', isRead = :isRead WHERE id = :id")
    void updateCrmVoiceMailDb(String name, String crmId, String id, int isRead);

    //update name of a voice mail
    @Query("UPDATE voiceMail SET name = :name WHERE id = :id")
    void updateNameforIdVoiceMailDb(String id, String name);

    //update user id of a voice mail
    @Query("UPDATE voiceMail SET userId = :userId WHERE id = :id")
    void updateUserIdforIdVoiceMailDb(String id, String userId);

    //update name of all voice mails for a number
    @Query("UPDATE voiceMail SET name = :name WHERE number LIKE :number")
    void updateAllNamesforNumberVoiceMailDb(String number, String name);

    //Set all voice mails read
    @Query("UPDATE voiceMail SET isRead = 1")
    void setAllVoiceMailAsReadInDb();

    //Set voice mails read for a name
    @Query("UPDATE voiceMail SET isRead = 1 WHERE name LIKE :name")
    void setSelectedNameVoiceMailAsReadInDb(String name);

    //Set voice mails read for a group and user
    @Query("UPDATE voiceMail SET isRead = 1 WHERE groupId LIKE :groupId AND userId LIKE :userId")
    void setSelectedGroupVoiceMailAsReadInDb(String groupId, String userId);

    //Set voice mails read for a user
    @Query("UPDATE voiceMail SET isRead = 1 WHERE userId LIKE :userId")
    void setSelectedUserVoiceMailAsReadInDb(String userId);

    //Set voice mails read matching name, number or group name
    @Query("UPDATE voiceMail SET isRead = 1 WHERE name LIKE :name OR number LIKE :number OR groupName LIKE :groupName")
    void setSelectedVoiceMailAsReadInDb(String name, String number, String groupName);

    //update the content of a voice mail message (table vmMessage)
    @Query("UPDATE vmMessage SET content = :content WHERE messageId = :messageId")
    void updateVoiceMailContent(String messageId, String content);

    //get the content of a voice mail message (table vmMessage)
    @Query("SELECT content FROM vmMessage WHERE messageId = :messageId")
    String getVoiceMailContentfromId(String messageId);
}
