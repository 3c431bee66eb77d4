/*
 * Gives the rest of the app one place to read and write the local database of directories, phone
 * contacts, call logs, voicemails, instant messages and CRM lookups. A single shared instance
 * holds the AppDataBase obtained when it is built. Each DbHelper method makes exactly one call on
 * one of that database's DAOs, passing its arguments through unchanged and returning the DAO's
 * result; only the two directory-id getters convert that result to a String. No caching, threading
 * or transaction handling happens here, so callers decide which thread runs a query and in what
 * order related updates are applied. getInstance must return an instance before any method is
 * used, and destroyInstance lets the next getInstance build a fresh one.
 */
package com.ralmerix.unity.mobile.android.data.local;

import android.content.Context;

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
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;

import java.util.List;

public class DbManager implements DbHelper {

    private static String TAG = DbManager.class.getSimpleName();
    /**
     * Shared instance. It stays null until getInstance runs while a user id is stored, and goes
     * back to null only through destroyInstance.
     */
    private static DbManager ourInstance;
    /**
     * Assigned once in the constructor and never replaced, so every method of one instance works
     * against the same database object; a new one is fetched only when a new DbManager is built.
     */
    private AppDataBase appDataBase;

    // Only created once a user is logged in; returns null otherwise.
    public static DbManager getInstance(Context context) {

        // Both conditions must hold for a build. Once an instance exists it is returned even if
        // the stored user id has since become empty, so null comes back only before the first
        // build or after destroyInstance. For example, an empty user id with no instance gives
        // null, and a caller that then calls a method on it throws a NullPointerException.
        if (ourInstance == null && !PreferenceManager.getInstance().getUserId().isEmpty()) {

            ourInstance = new DbManager(context);

        }

        return ourInstance;
    }

    /**
     * Private, so instances come only from getInstance. The Context is used only here, to obtain
     * the database, and is not kept in a field.
     */
    private DbManager(Context context) {

        this.appDataBase = AppDataBase.getAppDatabase(context);

    }

    /**
     * Drops only the reference held here; this method does nothing to the AppDataBase the old
     * instance fetched. The next getInstance call re-checks the stored user id before building
     * again, so if the id has been cleared by then, getInstance keeps returning null.
     */
    public static void destroyInstance() {

        ourInstance = null;
    }

    /**
     * Takes a single Directories object; insertAllDirectoriesList below hands a whole list to the
     * DAO in one call.
     */
    @Override
    public void insertAllDirectories(Directories directories) {

        appDataBase.directoriesDao().insertAllDirectoriesToDb(directories);

    }

    @Override
    public int countDirectories() {
        return appDataBase.directoriesDao().countDirectoriesFromDb();
    }

    @Override
    public void deleteAllDirectories() {

        appDataBase.directoriesDao().deleteAllDirectoriesFromDb();

    }

    @Override
    public void insertAllPhoneContacts(PhoneContacts phoneContacts) {

        appDataBase.phoneContactsDao().insertAllPhoneContacts(phoneContacts);

    }

    @Override
    public int countPhoneContacts() {
        return appDataBase.phoneContactsDao().countPhoneContacts();
    }

    @Override
    public void insertAllVoiceMail(VoiceMail voiceMail) {
        appDataBase.voiceMailDao().insertAllVoiceMails(voiceMail);
    }

    @Override
    public void insertAllVoiceMailContent(VmMessage vmMessage) {
        appDataBase.vmMessageDao().insertAllVoiceMailContent(vmMessage);
    }

    /**
     * Written through voiceMailDao, whereas insertAllVoiceMailContent and countVoiceMailContent
     * use vmMessageDao, so content set here and content counted there go through different DAOs.
     */
    @Override
    public void updateVoiceMailContent(String messageId, String message) {
        appDataBase.voiceMailDao().updateVoiceMailContent(messageId, message);
    }

    @Override
    public int countVoiceMailContent() {
        return appDataBase.vmMessageDao().countVoiceMailContent();
    }

    @Override
    public int countVoiceMail() {
        return appDataBase.voiceMailDao().countVoiceMails();
    }

    /**
     * Read through voiceMailDao, the same DAO that updateVoiceMailContent writes to, keyed by the
     * same messageId string.
     */
    @Override
    public String getVoiceMailContentfromId(String messageId) {
        return appDataBase.voiceMailDao().getVoiceMailContentfromId(messageId);
    }


    @Override
    public void insertAllImMessages(ImMessages imMessages) {
        appDataBase.imMessagesDao().insertAllImMessages(imMessages);
    }

    @Override
    public List<ImMessages> getAllImMessages() {
        return appDataBase.imMessagesDao().getAllImMessages();
    }

    /**
     * The filtering by userId happens inside the DAO; getAllImMessages above is the unfiltered
     * form.
     */
    @Override
    public List<ImMessages> getImMessagesForUser(String userId) {
        return appDataBase.imMessagesDao().getImMessagesForUser(userId);
    }

    @Override
    public int countImMessages() {
        return appDataBase.imMessagesDao().countImMessages();
    }

    @Override
    public void deleteAllImMessages() {
        appDataBase.imMessagesDao().deleteAllImMessages();
    }

    @Override
    public List<Directories> getAllDirectoriesFromDb() {
        return appDataBase.directoriesDao().getAllDirectoriesFromDb();
    }

    @Override
    public void updateDirectoryInDb(String userId, int isOnline, String extensionStatus, String imUpdatedtime) {
        appDataBase.directoriesDao().updateDirectoryPresenceInDb(userId, isOnline, extensionStatus);
    }

    /**
     * Write side of the IM-requested time per userId; the matching read is
     * getDirectoryImRequestedTimeFromDb, and both go to directoriesDao.
     */
    @Override
    public void updateDirectoryImRequestedTimeInDb(String userId, String imRequestedtime) {
        appDataBase.directoriesDao().updateDirectoryImRequestedTimeInDb(userId, imRequestedtime);
    }

    @Override
    public void updateDirectoryCallStatusInDb(String userId, int callStatus) {
        appDataBase.directoriesDao().updateDirectoryCallStatusInDb(userId, callStatus);
    }

    @Override
    public String getDirectoryImRequestedTimeFromDb(String userId) {
        return appDataBase.directoriesDao().getDirectoryImRequestedTimeFromDb(userId);
    }

    @Override
    public void insertAllCallLogsToDb(CallLog callLog) {
        appDataBase.callLogDao().insertAllCallLogsToDb(callLog);
    }

    @Override
    public List<CallLog> getAllCallLogsFromDb() {
        return appDataBase.callLogDao().getAllCallLogsFromDb();
    }

    @Override
    public List<CallLog> getAllCallLogsByUseIdFromDb(String userId) {
        return appDataBase.callLogDao().getAllCallLogsByUseIdFromDb(userId);
    }

    @Override
    public void updateImMessagesNameInDb(String userId, String name) {
        appDataBase.imMessagesDao().updateImMessagesNameInDb(userId, name);
    }

    @Override
    public String getDirectoryNameInDbFromUserId(String userId) {
        return appDataBase.directoriesDao().getDirectoryNameInDbFromUserId(userId);
    }

    @Override
    public void deleteVoiceMailDbforMessageId(String messageId) {
        appDataBase.voiceMailDao().deleteVoiceMailDbforMessageId(messageId);
    }

    @Override
    public void updateVoiceMailDbforMessageId(String messageId) {
        appDataBase.voiceMailDao().updateVoiceMailDbforMessageId(messageId);
    }

    /**
     * First of two int-flag favourite setters. This one selects by id and the next by userId;
     * isFavorite and isUserIdFavorite are the matching reads, keyed the same way.
     */
    @Override
    public void updateFavoriteDirectoriesInDb(String id, int isFavorite) {
        appDataBase.directoriesDao().updateFavoriteDirectoriesInDb(id, isFavorite);
    }

    @Override
    public void updateFavoriteDirectoriesforUserIdInDb(String userId, int isFavorite) {
        appDataBase.directoriesDao().updateFavoriteDirectoriesforUserIdInDb(userId, isFavorite);
    }

    @Override
    public int isFavorite(String id) {
        return appDataBase.directoriesDao().isFavorite(id);
    }

    @Override
    public int isUserIdFavorite(String userId) {
        return appDataBase.directoriesDao().isUserIdFavorite(userId);
    }


    /**
     * Group read-marking for IM only. The next two methods do the same for call logs and
     * voicemail, so marking one contact read in all three stores takes all three calls.
     */
    @Override
    public void setSelectedGroupImMessagesAsReadInDb(String name, String userId) {
        appDataBase.imMessagesDao().setSelectedGroupImMessagesAsReadInDb(name, userId);
    }

    @Override
    public void setSelectedGroupCallLogsAsReadInDb(String name, String userId) {
        appDataBase.callLogDao().setSelectedGroupCallLogsAsReadInDb(name, userId);
    }

    @Override
    public void setSelectedGroupVoiceMailAsReadInDb(String name, String userId) {
        appDataBase.voiceMailDao().setSelectedGroupVoiceMailAsReadInDb(name, userId);
    }


    /**
     * Read-marking by name, id and time together. The variants below select by userId alone, by
     * name alone, or mark everything, again as one method per store.
     */
    @Override
    public void setSelectedCallLogsAsReadInDb(String name, String id, String time) {
        appDataBase.callLogDao().setSelectedCallLogsAsReadInDb(name, id, time);
    }

    @Override
    public void setSelectedImMessagesAsReadInDb(String name, String id, String time) {
        appDataBase.imMessagesDao().setSelectedImMessagesAsReadInDb(name, id, time);
    }

    @Override
    public void setSelectedVoiceMailAsReadInDb(String name, String id, String time) {
        appDataBase.voiceMailDao().setSelectedVoiceMailAsReadInDb(name, id, time);
    }

    @Override
    public void setSelectedUserCallLogsAsReadInDb(String userId) {
        appDataBase.callLogDao().setSelectedUserCallLogsAsReadInDb(userId);
    }

    @Override
    public void setSelectedUserImMessagesAsReadInDb(String userId) {
        appDataBase.imMessagesDao().setSelectedUserImMessagesAsReadInDb(userId);
    }


    @Override
    public void setSelectedUserVoiceMailAsReadInDb(String userId) {
        appDataBase.voiceMailDao().setSelectedUserVoiceMailAsReadInDb(userId);
    }

    @Override
    public void setSelectedNameCallLogsAsReadInDb(String name) {
        appDataBase.callLogDao().setSelectedNameCallLogsAsReadInDb(name);
    }

    @Override
    public void setSelectedNameImMessagesAsReadInDb(String name) {
        appDataBase.imMessagesDao().setSelectedNameImMessagesAsReadInDb(name);
    }

    @Override
    public void setSelectedNameVoiceMailAsReadInDb(String name) {
        appDataBase.voiceMailDao().setSelectedNameVoiceMailAsReadInDb(name);
    }


    /**
     * Unread counts for call logs, voicemail and IM are separate methods on separate DAOs, so a
     * combined unread total needs all three calls.
     */
    @Override
    public int countUnreadCallLogsFromDb() {
        return appDataBase.callLogDao().countUnreadCallLogsFromDb();
    }

    @Override
    public int countCallLogsFromDb() {
        return appDataBase.callLogDao().countCallLogsFromDb();
    }

    @Override
    public int countUnreadVoiceMailsFromDb() {
        return appDataBase.voiceMailDao().countUnreadVoiceMailsFromDb();
    }


    /**
     * Third favourite setter, told apart by its signature: it selects by name and type and takes a
     * boolean instead of the int flag used by the two setters above.
     */
    @Override
    public void updateFavoriteDirectoriesInDb(String name, String type, boolean isFavorite) {
        appDataBase.directoriesDao().updateFavoriteDirectoriesInDb(name, type, isFavorite);
    }

    @Override
    public int countUnreadImMessagesFromDb() {
        return appDataBase.imMessagesDao().countUnreadImMessages();
    }

    /**
     * First of the number lookups. This one returns a CallDirectory from directoriesDao,
     * contactLookUp below returns a String from the same DAO, and crmContactLookup queries
     * crmContactLookupDao instead.
     */
    @Override
    public CallDirectory contactLookUpDirectory(String number) {
        return appDataBase.directoriesDao().contactLookUpDirectory(number);
    }

    @Override
    public CrmContactLookup crmContactLookup(String number) {
        return appDataBase.crmContactLookupDao().crmContactLookup(number);
    }

    /**
     * Call-log form takes an extra idType; updateUserIdforIdVoiceMailDb below passes only id and
     * userId.
     */
    @Override
    public void updateUserIdforIdCallLogDb(String id, String userId, String idType) {
        appDataBase.callLogDao().updateUserIdforIdCallLogDb(id, userId, idType);
    }

    @Override
    public void updateNameforIdCallLogDb(String id, String name) {
        appDataBase.callLogDao().updateNameforIdCallLogDb(id, name);
    }

    /**
     * Number-wide rename, next to updateNameforIdCallLogDb above, which targets by id. Voicemail
     * has the same pair further down.
     */
    @Override
    public void updateAllNamesforNumberCallLogDb(String number, String name) {
        appDataBase.callLogDao().updateAllNamesforNumberCallLogDb(number, name);
    }

    /**
     * The DAO result passes through String.valueOf, so a number such as 42 arrives as "42". If the
     * DAO returns a null object reference, callers receive the text "null" rather than null, so a
     * null check on the result does not detect it.
     */
    @Override
    public String getDirectoryIdDb(String name, String number) {
        return String.valueOf(appDataBase.directoriesDao().getDirectoryIdDb(name, number));
    }

    @Override
    public String getDirectoryIdfromNumberDb(String number) {
        // Same String.valueOf conversion as getDirectoryIdDb, keyed by number only.
        return String.valueOf(appDataBase.directoriesDao().getDirectoryIdfromNumberDb(number));
    }

    /**
     * Returns the DAO's String unchanged, unlike the two directory-id getters above, so a null
     * from the DAO reaches the caller as null.
     */
    @Override
    public String getIdifCallIdExistsCallLogDb(String callId) {
        return appDataBase.callLogDao().getIdifCallIdExistsCallLogDb(callId);
    }

    @Override
    public List<CallLog> getAllCallLogsByTypeFromDb(String type) {
        return appDataBase.callLogDao().getAllCallLogsByTypeFromDb(type);
    }

    @Override
    public String contactLookUp(String number) {
        return appDataBase.directoriesDao().contactLookUp(number);
    }

    @Override
    public int getIdFromContactId(String contactId) {
        return appDataBase.directoriesDao().getIdFromContactId(contactId);
    }


    @Override
    public List<Directories> getAllFavoriteDirectoriesFromDb() {
        return appDataBase.directoriesDao().getAllFavoriteDirectoriesFromDb();
    }

    @Override
    public List<VoiceMail> getAllVoiceMailsFromDb() {
        return appDataBase.voiceMailDao().getAllVoiceMailsFromDb();
    }

    /**
     * Served by callLogDao, so what counts as an unread notification is defined by that DAO's
     * query rather than by a separate store in this class.
     */
    @Override
    public List<NotifyModel> getUnreadNotificationsFromDb() {
        return appDataBase.callLogDao().getUnreadNotifications();
    }

    /**
     * The string is passed unchanged, so any shortening of a number must be done by the caller
     * before this call.
     */
    @Override
    public String contactLookUpUserId(String last6Digits) {
        return appDataBase.directoriesDao().contactLookUpUserId(last6Digits);
    }

    /**
     * This method and getUserDetailsFromIdDirectoriesDb below hand the same kind of String to two
     * different DAO queries; pick the one that matches which key the caller holds.
     */
    @Override
    public Directories getUserDetailsFromDirectoriesDb(String userId) {
        return appDataBase.directoriesDao().getUserDetailsFromDirectoriesDb(userId);
    }

    @Override
    public Directories getUserDetailsFromIdDirectoriesDb(String userId) {
        return appDataBase.directoriesDao().getUserDetailsFromIdDirectoriesDb(userId);
    }

    @Override
    public List<PhoneContacts> getPhoneContactsforContactId(String contactId) {
        return appDataBase.phoneContactsDao().getPhoneContactsforContactId(contactId);
    }


    /**
     * Mark-all for call logs only; IM and voicemail each have their own mark-all method next to
     * it.
     */
    @Override
    public void setAllCallLogsAsReadInDb() {
        appDataBase.callLogDao().setAllCallLogsAsReadInDb();
    }

    @Override
    public void setAllImMessagesAsReadInDb() {
        appDataBase.imMessagesDao().setAllImMessagesAsReadInDb();
    }

    @Override
    public void setAllVoiceMailAsReadInDb() {
        appDataBase.voiceMailDao().setAllVoiceMailAsReadInDb();
    }

    /**
     * List form of insertAllDirectories, handing the whole list to one DAO call.
     */
    @Override
    public void insertAllDirectoriesList(List<Directories> directories) {
        appDataBase.directoriesDao().insertAllDirectoriesListToDb(directories);
    }

    @Override
    public void insertAllCrmContacts(CrmContactLookup crmContactLookup) {
        appDataBase.crmContactLookupDao().insertAllCrmContactsToDb(crmContactLookup);
    }

    @Override
    public void updateCrmCallLogDb(String name, String crmId, String callId) {
        appDataBase.callLogDao().updateCrmCallLogDb(name, crmId, callId);
    }

    @Override
    public void insertAllCrmDirectoriesToDb(CrmDirectories crmDirectories) {
        appDataBase.crmDirectoriesDao().insertAllCrmDirectoriesToDb(crmDirectories);
    }


    /**
     * Checks crmDirectoriesDao; isCrmNumberExistsinContactLookupDb further down asks
     * crmContactLookupDao instead, so the two checks can disagree for the same crmId.
     */
    @Override
    public boolean isCrmIdExistsinDb(String crmId) {
        return appDataBase.crmDirectoriesDao().isCrmIdExistsinDb(crmId);
    }

    @Override
    public int countCrmDirectoriesFromDb(){
        return appDataBase.crmDirectoriesDao().countCrmDirectoriesFromDb();
    }

    @Override
    public CrmDirectories getCrmDirectoryforCrmIdFromDb(String crmId) {
        return appDataBase.crmDirectoriesDao().getCrmDirectoryforCrmIdFromDb(crmId);
    }

    /**
     * CRM call logs come from crmDirectoriesDao, not callLogDao, so they are selected by that
     * DAO's query on crmId.
     */
    @Override
    public List<CallLog> getCrmCallLogsFromDb(String crmId) {
        return appDataBase.crmDirectoriesDao().getCrmCallLogsFromDb(crmId);
    }

    @Override
    public void deleteCrmDirectoryfromDb(String crmId) {
        appDataBase.crmDirectoriesDao().deleteCrmDirectoryfromDb(crmId);
    }

    @Override
    public List<CrmDirectories> getAllCrmDirectoriesFromDb() {
        return appDataBase.crmDirectoriesDao().getAllCrmDirectoriesFromDb();
    }

    /**
     * The CRM form also takes a userId; updateVoiceMailDb below takes only name, voiceMailId and
     * isRead.
     */
    @Override
    public void updateCrmVoiceMailDb(String name, String userId, String voiceMailId, int isRead) {
        appDataBase.voiceMailDao().updateCrmVoiceMailDb(name, userId, voiceMailId, isRead);
    }


    @Override
    public void updateAllNamesforNumberVoiceMailDb(String number, String name) {
        appDataBase.voiceMailDao().updateAllNamesforNumberVoiceMailDb(number, name);
    }

    @Override
    public void updateNameforIdVoiceMailDb(String id, String name) {
        appDataBase.voiceMailDao().updateNameforIdVoiceMailDb(id, name);
    }

    @Override
    public void updateUserIdforIdVoiceMailDb(String id, String userId) {
        appDataBase.voiceMailDao().updateUserIdforIdVoiceMailDb(id, userId);
    }

    /**
     * Marks CRM call logs read by crmId through callLogDao; the voicemail side takes its read
     * state through the isRead argument of updateCrmVoiceMailDb.
     */
    @Override
    public void setSelectedCrmCallLogAsReadInDb(String crmId) {
        appDataBase.callLogDao().setSelectedCrmCallLogAsReadInDb(crmId);
    }

    @Override
    public String getContactTypeFromCrmIdDb(String crmId) {
        return appDataBase.crmContactLookupDao().getContactTypeFromCrmIdDb(crmId);
    }

    @Override
    public String getAccountIdFromCrmIdDb(String crmId) {
        return appDataBase.crmContactLookupDao().getAccountIdFromCrmIdDb(crmId);
    }

    @Override
    public boolean isCrmNumberExistsinContactLookupDb(String crmId) {
        return appDataBase.crmContactLookupDao().isCrmNumberExistsinContactLookupDb(crmId);
    }


    /**
     * Non-CRM counterpart of updateCrmCallLogDb, keyed by callId and taking no crmId.
     */
    @Override
    public void updateCallLogDb(String name, String callId) {
        appDataBase.callLogDao().updateCallLogDb(name, callId);
    }

    @Override
    public void updateVoiceMailDb(String name, String voiceMailId, int isRead) {
        appDataBase.voiceMailDao().updateVoiceMailDb(name, voiceMailId, isRead);
    }


    @Override
    public String getmessageIdifExistsinVoiceMailDb(String messageId) {
        return appDataBase.voiceMailDao().getmessageIdifExistsinVoiceMailDb(messageId);
    }

    /**
     * Delegates to the DAO's deleteAllCrmContactsFromDb. Together with
     * deleteAllCrmDirectoriesFromDb below, both CRM stores are cleared only when both methods are
     * called.
     */
    @Override
    public void deleteAllCrmContactLookupsFromDb() {
         appDataBase.crmContactLookupDao().deleteAllCrmContactsFromDb();
        }

    @Override
    public void deleteAllCrmDirectoriesFromDb() {
            appDataBase.crmDirectoriesDao().deleteAllCrmDirectoriesFromDb();
        }

    /**
     * keepCount is handed to the DAO unchanged; how many rows remain, and what happens for zero or
     * a negative count, is decided by the DAO's query.
     */
    @Override
    public void deleteOldCallLogsFromDb(int keepCount) {
        appDataBase.callLogDao().deleteOldCallLogsFromDb(keepCount);
    }

    /**
     * By-userId counterpart of contactLookUpDirectory; contactLookUpNameByUserId below is the
     * by-userId counterpart of the String lookup.
     */
    @Override
    public CallDirectory contactLookUpDirectoryByUserId(String userId) {
        return appDataBase.directoriesDao().contactLookUpDirectoryByUserId(userId);
    }

    @Override
    public String contactLookUpNameByUserId(String userId) {
        return appDataBase.directoriesDao().contactLookUpNameByUserId(userId);
    }
}
