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

public interface DbHelper extends BaseDataService {

    //CallLogs
    void insertAllCallLogsToDb(CallLog callLog);
    void updateCallLogDb(String callId, String updatedTime);
    void updateNameforIdCallLogDb(String id,String name);
    void updateAllNamesforNumberCallLogDb(String number, String name);
    void deleteOldCallLogsFromDb(int days);
    void setAllCallLogsAsReadInDb();
    void setSelectedCallLogsAsReadInDb(String callLogType, String contactType, String number);
    void setSelectedNameCallLogsAsReadInDb(String callLogType);
    void setSelectedUserCallLogsAsReadInDb(String userId);
    void setSelectedGroupCallLogsAsReadInDb(String groupId, String name);
    List<CallLog> getAllCallLogsFromDb();
    int countCallLogsFromDb();
    int countUnreadCallLogsFromDb();
    String getIdifCallIdExistsCallLogDb(String callId);
    List<CallLog> getAllCallLogsByTypeFromDb(String callLogType);
    List<CallLog> getAllCallLogsByUseIdFromDb(String userId);
    void updateUserIdforIdCallLogDb(String id, String userId, String userName);
    List<CallLog> getCrmCallLogsFromDb(String crmId);
    void setSelectedCrmCallLogAsReadInDb(String crmId);
    void updateCrmCallLogDb(String crmId, String userId, String callLogId);

    //Contacts
    void insertAllPhoneContacts(PhoneContacts phoneContacts);
    String contactLookUp(String number);
    String contactLookUpUserId(String number);
    boolean isCrmNumberExistsinContactLookupDb(String number);
    int countPhoneContacts();
    List<PhoneContacts> getPhoneContactsforContactId(String contactId);
    int getIdFromContactId(String contactId);

    //Directories
    void insertAllDirectories(Directories directories);
    void insertAllDirectoriesList(List<Directories> directories);
    String contactLookUpNameByUserId(String userId);
    String getDirectoryNameInDbFromUserId(String userId);
    Directories getUserDetailsFromDirectoriesDb(String userId);
    Directories getUserDetailsFromIdDirectoriesDb(String id);
    List<Directories> getAllFavoriteDirectoriesFromDb();
    List<Directories> getAllDirectoriesFromDb();
    CallDirectory contactLookUpDirectoryByUserId(String userId);
    int isUserIdFavorite(String userId);
    void updateFavoriteDirectoriesInDb(String userId, String call_name, boolean userId_fav);
    CallDirectory contactLookUpDirectory(String number);
    String getDirectoryIdDb(String number, String name);
    String getDirectoryImRequestedTimeFromDb(String user_id);
    void updateDirectoryImRequestedTimeInDb(String user_id, String received_time);
    void updateDirectoryInDb(String user_id, int call_data_fav, String call_name, String call_phone_number);
    void updateDirectoryCallStatusInDb(String user_id, int call_status);
    int countDirectories();
    void deleteAllDirectories();
    int isFavorite(String userId);
    void updateFavoriteDirectoriesInDb(String userId, int favuser);
    void updateFavoriteDirectoriesforUserIdInDb(String userId, int favuser);
    String getDirectoryIdfromNumberDb(String number);

    //Voice Mail
    void insertAllVoiceMail(VoiceMail voiceMail);
    void updateVoiceMailDb(String messageId, String updatedTime, int status);
    void updateNameforIdVoiceMailDb(String id, String name);
    void updateUserIdforIdVoiceMailDb(String id, String userId);
    void updateAllNamesforNumberVoiceMailDb(String number, String name);
    void setAllVoiceMailAsReadInDb();
    void setSelectedVoiceMailAsReadInDb(String status, String contactType, String userId);
    void setSelectedNameVoiceMailAsReadInDb(String status);
    void setSelectedUserVoiceMailAsReadInDb(String userId);
    void setSelectedGroupVoiceMailAsReadInDb(String groupId, String name);
    String getmessageIdifExistsinVoiceMailDb(String messageId);
    List<VoiceMail> getAllVoiceMailsFromDb();
    int countVoiceMail();
    int countUnreadVoiceMailsFromDb();
    void updateCrmVoiceMailDb(String crmId, String caller_name, String destination, int type);
    boolean isCrmIdExistsinDb(String crmIs);
    CrmDirectories getCrmDirectoryforCrmIdFromDb(String crmId);
    void deleteVoiceMailDbforMessageId(String id);
    void updateVoiceMailDbforMessageId(String vm_message_id);

    //VmMessage
    void insertAllVoiceMailContent(VmMessage vmMessage);
    String getVoiceMailContentfromId(String id);
    void updateVoiceMailContent(String vm_message_id, String content);
    int countVoiceMailContent();

    //ImMessages
    void insertAllImMessages(ImMessages imMessages);
    void updateImMessagesNameInDb(String userId);
    void setSelectedImMessagesAsReadInDb(String callType, String contactType, String ImMessage);
    void setAllImMessagesAsReadInDb();
    void setSelectedNameImMessagesAsReadInDb(String callType);
    void setSelectedUserImMessagesAsReadInDb(String userId);
    void setSelectedGroupImMessagesAsReadInDb(String groupId, String name);
    List<ImMessages> getAllImMessages();
    List<ImMessages> getImMessagesForUser(String userId);
    int countImMessages();
    int countUnreadImMessagesFromDb();
    List<NotifyModel> getUnreadNotificationsFromDb();
    void deleteAllImMessages();

    //Crm Directory
    void insertAllCrmDirectoriesToDb(CrmDirectories crmDirectories);
    List<CrmDirectories> getAllCrmDirectoriesFromDb();
    void deleteAllCrmDirectoriesFromDb();
    void deleteCrmDirectoryfromDb(String crm_id);
    String getAccountIdFromCrmIdDb(String crm_id);
    int countCrmDirectoriesFromDb();
    String getContactTypeFromCrmIdDb(String crm_id);

    //Crm Contact Lookup
    void insertAllCrmContacts(CrmContactLookup crmContactLookup);
    CrmContactLookup crmContactLookup(String rightPhoneNumber);
    void deleteAllCrmContactLookupsFromDb();

}
