/*
 * Declares the read, write, count and delete operations over the app's locally stored records:
 * call logs, phone contacts, directory entries, voicemails and their text content, instant
 * messages, CRM directories and CRM contact lookups. Records go in and come out as the model types
 * imported here. Keys, numbers and timestamps are passed as String, while counts and several flags
 * are passed as int. The declarations set no required order of calls.
 */
package com.ralmerix.unity.mobile.android.data.local;

import com.ralmerix.unity.mobile.android.data.BaseDataService;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.PhoneContacts;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VmMessage;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;

import java.util.List;

/**
 * Extends BaseDataService, so any class that implements this interface must also provide the
 * members of that contract.
 */
public interface DbHelper extends BaseDataService {

    //CallLogs
    void insertAllCallLogsToDb(CallLog callLog);
    /**
     * Callers must pass the name first and the call id second, because both parameters are Strings
     * and the compiler cannot catch them being swapped.
     */
    void updateCallLogDb(String name, String callId);
    void updateNameforIdCallLogDb(String id,String name);
    void updateAllNamesforNumberCallLogDb(String number, String name);
    /**
     * Takes the age limit as a plain int count of days.
     */
    void deleteOldCallLogsFromDb(int days);
    void setAllCallLogsAsReadInDb();
    /**
     * The time is passed as a String, so it has to match the stored form exactly rather than being
     * compared as a date.
     */
    void setSelectedCallLogsAsReadInDb(String name, String id, String time);
    void setSelectedNameCallLogsAsReadInDb(String name);
    void setSelectedUserCallLogsAsReadInDb(String userId);
    void setSelectedGroupCallLogsAsReadInDb(String name, String userId);
    List<CallLog> getAllCallLogsFromDb();
    int countCallLogsFromDb();
    int countUnreadCallLogsFromDb();
    /**
     * Returns a String, so a Java implementation can return null when no record matches.
     */
    String getIdifCallIdExistsCallLogDb(String callId);
    List<CallLog> getAllCallLogsByTypeFromDb(String type);
    List<CallLog> getAllCallLogsByUseIdFromDb(String userId);
    void updateUserIdforIdCallLogDb(String id, String userId, String idType);
    List<CallLog> getCrmCallLogsFromDb(String crmId);
    void setSelectedCrmCallLogAsReadInDb(String crmId);
    void updateCrmCallLogDb(String name, String crmId, String callId);

    //Contacts
    void insertAllPhoneContacts(PhoneContacts phoneContacts);
    String contactLookUp(String number);
    String contactLookUpUserId(String last6Digits);
    boolean isCrmNumberExistsinContactLookupDb(String crmId);
    int countPhoneContacts();
    List<PhoneContacts> getPhoneContactsforContactId(String contactId);
    /**
     * Returns a primitive int, so a missing contact cannot be reported as null and must be shown
     * by some int value instead.
     */
    int getIdFromContactId(String contactId);

    //Directories
    void insertAllDirectories(Directories directories);
    /**
     * A bulk form of insertAllDirectories that takes a whole List instead of one Directories
     * record.
     */
    void insertAllDirectoriesList(List<Directories> directories);
    String contactLookUpNameByUserId(String userId);
    String getDirectoryNameInDbFromUserId(String userId);
    /**
     * Has the same parameter list as the next method and differs only in name, so the call chosen
     * decides which lookup runs.
     */
    Directories getUserDetailsFromDirectoriesDb(String userId);
    Directories getUserDetailsFromIdDirectoriesDb(String userId);
    List<Directories> getAllFavoriteDirectoriesFromDb();
    List<Directories> getAllDirectoriesFromDb();
    CallDirectory contactLookUpDirectoryByUserId(String userId);
    int isUserIdFavorite(String userId);
    void updateFavoriteDirectoriesInDb(String name, String type, boolean isFavorite);
    CallDirectory contactLookUpDirectory(String number);
    String getDirectoryIdDb(String name, String number);
    String getDirectoryImRequestedTimeFromDb(String userId);
    void updateDirectoryImRequestedTimeInDb(String userId, String imRequestedtime);
    /**
     * isOnline is an int while extensionStatus and imUpdatedtime are Strings.
     */
    void updateDirectoryInDb(String userId, int isOnline, String extensionStatus, String imUpdatedtime);
    void updateDirectoryCallStatusInDb(String userId, int callStatus);
    int countDirectories();
    void deleteAllDirectories();
    int isFavorite(String id);
    void updateFavoriteDirectoriesInDb(String id, int isFavorite);
    void updateFavoriteDirectoriesforUserIdInDb(String userId, int isFavorite);
    String getDirectoryIdfromNumberDb(String number);

    //Voice Mail
    void insertAllVoiceMail(VoiceMail voiceMail);
    void updateVoiceMailDb(String name, String voiceMailId, int isRead);
    void updateNameforIdVoiceMailDb(String id, String name);
    void updateUserIdforIdVoiceMailDb(String id, String userId);
    void updateAllNamesforNumberVoiceMailDb(String number, String name);
    void setAllVoiceMailAsReadInDb();
    void setSelectedVoiceMailAsReadInDb(String name, String id, String time);
    void setSelectedNameVoiceMailAsReadInDb(String name);
    void setSelectedUserVoiceMailAsReadInDb(String userId);
    void setSelectedGroupVoiceMailAsReadInDb(String name, String userId);
    String getmessageIdifExistsinVoiceMailDb(String messageId);
    List<VoiceMail> getAllVoiceMailsFromDb();
    int countVoiceMail();
    int countUnreadVoiceMailsFromDb();
    /**
     * Unlike updateVoiceMailDb, this takes a userId as well as the name, id and read flag.
     */
    void updateCrmVoiceMailDb(String name, String userId, String voiceMailId, int isRead);
    boolean isCrmIdExistsinDb(String crmId);
    CrmDirectories getCrmDirectoryforCrmIdFromDb(String crmId);
    void deleteVoiceMailDbforMessageId(String messageId);
    void updateVoiceMailDbforMessageId(String messageId);

    //VmMessage
    void insertAllVoiceMailContent(VmMessage vmMessage);
    String getVoiceMailContentfromId(String messageId);
    void updateVoiceMailContent(String messageId, String message);
    int countVoiceMailContent();

    //ImMessages
    void insertAllImMessages(ImMessages imMessages);
    void updateImMessagesNameInDb(String userId, String name);
    void setSelectedImMessagesAsReadInDb(String name, String id, String time);
    void setAllImMessagesAsReadInDb();
    void setSelectedNameImMessagesAsReadInDb(String name);
    void setSelectedUserImMessagesAsReadInDb(String userId);
    void setSelectedGroupImMessagesAsReadInDb(String name, String userId);
    List<ImMessages> getAllImMessages();
    List<ImMessages> getImMessagesForUser(String userId);
    int countImMessages();
    int countUnreadImMessagesFromDb();
    /**
     * The only method here that returns NotifyModel instead of a dbmodels type.
     */
    List<NotifyModel> getUnreadNotificationsFromDb();
    void deleteAllImMessages();

    //Crm Directory
    void insertAllCrmDirectoriesToDb(CrmDirectories crmDirectories);
    List<CrmDirectories> getAllCrmDirectoriesFromDb();
    void deleteAllCrmDirectoriesFromDb();
    void deleteCrmDirectoryfromDb(String crmId);
    String getAccountIdFromCrmIdDb(String crmId);
    int countCrmDirectoriesFromDb();
    String getContactTypeFromCrmIdDb(String crmId);

    //Crm Contact Lookup
    void insertAllCrmContacts(CrmContactLookup crmContactLookup);
    /**
     * Returns a single CrmContactLookup for a number rather than a list.
     */
    CrmContactLookup crmContactLookup(String number);
    void deleteAllCrmContactLookupsFromDb();

}
