/*
 * Synchronises the local contact database from device contacts and from paged server directory
 * endpoints, as a background WorkManager worker. doWork claims an application-wide sync flag, then
 * either starts a fresh sync or resumes the single failed page recorded in preferences. A fresh
 * sync backs up favourites, wipes directory rows, reads phone contacts, and pages through group or
 * enterprise, then common, then personal directories. Each page response is handled on a new
 * thread that stores the page and then requests the next page or the next directory type. Phone
 * and directory loading run side by side, and whichever ends second calls saveandFinishService,
 * which reapplies favourites, releases the flag and broadcasts "end".
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.PhoneContacts;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisecommondirectory.EnterpriseCommonDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisedirectory.EnterpriseDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupcommondirectory.CommonPhoneEntry;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupcommondirectory.GroupCommonDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory.AdditionalDetails;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory.DirectoryDetails;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory.GroupDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.personaldirectory.Entry;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.personaldirectory.PersonalDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.status.DirectoryFetchStatus;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseWorker;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.permission.PermissionEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;

/**
 * Worker state lives in instance fields shared by the AsyncTasks and per-page threads this class
 * starts. That work keeps running after doWork has already returned its Result, so these fields
 * outlive the call that produced it.
 */
public class ContactsSyncWorker extends BaseWorker {
    private ApiManger apiManger;
    private DbManager dbManager;
    private PreferenceManager preferenceManager;
    private Context context;
    /**
     * Per-directory completion flags. The manage methods start a directory from index 1 only while
     * its flag is false, and each fetch chain sets its flag once its last page is stored. A new
     * worker instance starts with all four false.
     */
    private boolean isGroupFinished = false;
    private boolean isPerFinished = false;
    private boolean isComFinished = false;
    private boolean isPhoneFinished = false;
    /**
     * Totals taken from the latest page response of each directory, used both for the stop test
     * and the progress broadcast. Enterprise and group pages share groupTotalAvailableRecords, and
     * both common variants share commonTotalAvailableRecords.
     */
    private int groupTotalAvailableRecords = 0;
    private int personalTotalAvailableRecords = 0;
    private int commonTotalAvailableRecords = 0;
    /**
     * Buffer for one page of server entries. A fetch thread fills it, insertToDb converts and
     * stores it, and insertContactsToDb empties it, so each page is written once. The manage
     * methods also clear it before a new directory type begins.
     */
    private List<DirectoryDetails> directoryDetailsList = new ArrayList<>();
    /**
     * Device contacts gathered by getPhoneContacts. They are kept apart from directoryDetailsList
     * because phone reading runs at the same time as the server page threads.
     */
    private List<DirectoryDetails> directoryPhoneList = new ArrayList<>();
    /*Contacts READ Permission*/
    private static final int REQUEST_READ_CONTACTS = 333;
    private final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
    /**
     * Selection for the contacts query: it drops any contact whose display name contains an @,
     * such as a contact named only by an email address.
     */
    private final String FILTER = DISPLAY_NAME + " NOT LIKE '%@%'";
    /**
     * Sort clause that expands to the display name column followed by COLLATE NOCASE, so contacts
     * come back ordered without regard to letter case.
     */
    private final String ORDER = String.format("%1$s COLLATE NOCASE", DISPLAY_NAME);
    private String TAG = ContactsSyncWorker.class.getSimpleName();
    /**
     * Columns requested from the contacts table. The _ID value is used later to look up that
     * contact's phone numbers in a second query.
     */
    private final String[] PROJECTION = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
    private String input = "";
    private List<Directories> favDirectoryList = new ArrayList<>();

    /**
     * Keeps the context for content resolver access and broadcasts. The managers are fetched
     * later, in doWork, and only when this run claims the sync flag.
     */
    public ContactsSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        try {
            AppLogger.d(TAG, "Starting doWork");
            // The application-wide flag stops two runs from syncing at once. A run that finds it
            // set returns success straight away and touches nothing. Otherwise the flag stays set
            // until saveandFinishService, an onError handler or the offline branch below clears
            // it.
            if (!UnityApplication.getContext().isSyncInProgress()) {
                UnityApplication.getContext().setSyncInProgress(true);
                preferenceManager = PreferenceManager.getInstance();
                apiManger = ApiManger.getInstance();
                dbManager = DbManager.getInstance(context);
            } else {
                return Result.success();
            }
        } catch (Exception e) {
            // An exception here is only logged, and control still reaches the network check below.
            AppLogger.d(TAG, "Exception in doWork: " + e);
        }

        if (isNetworkAvailable()) {
            sendBroadCast("start");
            // checkFailedApiCalls only starts the asynchronous chain and returns success at once,
            // so the Result never reflects whether the sync later completes. Every path through
            // doWork returns success.
            return checkFailedApiCalls();
        } else {
            // Without a network nothing is fetched. Listeners get "end", and the flag is released
            // so a later run can start.
            sendBroadCast("end");
            UnityApplication.getContext().setSyncInProgress(false);
            Data outputData = new Data.Builder().build();
            return Result.success(outputData);
        }
    }

    /**
     * Sends an implicit broadcast with action "contact_broadcast" and the event name in its "type"
     * extra. Values used here include start, end, directoryDeleted, directoryEnd,
     * directoryCompleted and directoryLoadingFailed. A failure to send is only logged.
     */
    private void sendBroadCast(String type) {
        try {
            Intent broadCastIntent = new Intent("contact_broadcast").putExtra("type", type);
            context.sendBroadcast(broadCastIntent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendBroadCast: " + e);
        }
    }


    /**
     * Reads favourite rows in doInBackground, then stores them as JSON in onPostExecute, which
     * AsyncTask runs on the main thread. With isNormalFlow true, the wipe and full reload follow
     * from the same callback. This order matters because favourites must be saved before
     * deleteAllDirectories removes the rows that carry the flag.
     */
    private void getFavoriteDirectoriesFromDb(boolean isNormalFlow) {
        try {
            new AsyncTask<Void, Void, List<Directories>>() {
                @Override
                protected List<Directories> doInBackground(Void... voids) {
                    return dbManager.getAllFavoriteDirectoriesFromDb();
                }

                @Override
                protected void onPostExecute(List<Directories> list) {
                    super.onPostExecute(list);
                    // A null or empty result leaves any JSON saved earlier in place rather than
                    // overwriting it with an empty list.
                    if (list != null && list.size() > 0) {
                        saveFavoriteList(list);
                    }
                    if (isNormalFlow) {
                        deleteDirectoriesFromDb();
                    }
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getFavoriteDirectoriesFromDb: " + e);
        }
    }

    /**
     * Serialises the whole Directories list with Gson. getFavoriteList reads it back with the
     * matching generic type, and checkFavoritesandUpdate clears it after reapplying.
     */
    private void saveFavoriteList(List<Directories> list) {
        try {
            AppLogger.d(TAG, "Saving favorites; list size: " + list.size());
            Gson gson = new Gson();
            String newFav = gson.toJson(list);
            preferenceManager.setFavoriteDirectoryList(newFav);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveCallDataList: " + e);
        }
    }

    /**
     * Deletes every directory row in the background and starts the fresh load only from
     * onPostExecute. As a result, no new rows are inserted before the wipe has ended.
     */
    private void deleteDirectoriesFromDb() {
        AppLogger.d(TAG, "Deleting directories");
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dbManager.deleteAllDirectories();
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception deleting directories: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    sendBroadCast("directoryDeleted");

                    AppLogger.d(TAG, "Loading phone contacts.");
                    // isFetchingDirectory stays true until the personal directory's last page. The
                    // phone branch reads it to decide whether it is the last of the two sides to
                    // finish.
                    preferenceManager.setIsFetchingDirectory(true);
                    preferenceManager.setDirectoryLoadingFinished(false);

                    /*Fetch Phone Contacts*/
                    if (!UnityApplication.checkPermission(PermissionEnum.READ_CONTACTS)) {
                        preferenceManager.setIsPhoneDirFinished(true);
                    } else {
                        fetchPhoneContacts();
                    }

                    AppLogger.d(TAG, "Loading directory contacts.");
                    // Enterprise mode needs both preference checks to be true, and it walks
                    // enterprise, then enterprise common, then personal. The other chain walks
                    // group, then group common, then personal. Both chains end in
                    // fetchPersonalDirectory.
                    if (preferenceManager.getEnterPrise() && preferenceManager.isEnterpriseViewAvailable()) {
                        /*Fetching Enterprise Group directory*/
                        manageEnterpriseGroupDirectory();
                    } else {
                        /*Fetch Group directory*/
                        manageGroupDirectory();
                    }
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteDirectoriesFromDb: " + e);
        }
    }

    /**
     * Marks the row that matches name and type as a favourite, in a background task that nothing
     * waits for.
     */
    private void updateFavoriteDirectoriesInDb(String name, String type) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    dbManager.updateFavoriteDirectoriesInDb(name, type, true);
                    return null;
                }

            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateFavoriteDirectoriesInDb: " + e);
        }
    }


    /**
     * Starts the group directory at its first record. Clearing the shared buffer first drops any
     * entries left from an earlier directory type.
     */
    private void manageGroupDirectory() {
        try {
            directoryDetailsList.clear();
            if (!isGroupFinished) {
                int apiStartIndex = 1;
                fetchGroupDirectory(apiStartIndex);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageGroupDirectory: " + e);
        }
    }

    /**
     * Entry point from the last group page into the group common directory, starting again at
     * record 1 with an empty buffer.
     */
    private void manageGroupCommonDirectories() {
        try {
            directoryDetailsList.clear();
            if (!isComFinished) {
                int apiStartIndex = 1;
                fetchGroupCommonDirectory(apiStartIndex);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageGroupCommonDirectories: " + e);
        }
    }

    /**
     * Enterprise counterpart of manageGroupDirectory. It shares isGroupFinished with it, because
     * only one of the two chains runs in a fresh sync.
     */
    private void manageEnterpriseGroupDirectory() {
        try {
            directoryDetailsList.clear();
            if (!isGroupFinished) {
                int apiStartIndex = 1;
                fetchEnterpriseGroupDirectory(apiStartIndex);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageEnterpriseGroupDirectory: " + e);
        }
    }

    /**
     * Reached from the last enterprise page. It shares isComFinished with the group common chain.
     */
    private void manageEnterpriseGroupCommonDirectory() {
        try {
            directoryDetailsList.clear();
            if (!isComFinished) {
                int apiStartIndex = 1;
                fetchEnterpriseGroupCommonDirectory(apiStartIndex);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageEnterpriseGroupCommonDirectory: " + e);
        }
    }

    /**
     * Final stage of both chains. The personal directory always starts from record 1 when reached
     * this way.
     */
    private void managePersonalDirectory() {
        try {
            directoryDetailsList.clear();
            if (!isPerFinished) {
                int apiStartIndex = 1;
                fetchPersonalDirectory(apiStartIndex);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in managePersonalDirectory: " + e);
        }
    }


    /**
     * Requests one page of the group directory at a 1-based startIndex, using an HTTP Basic header
     * built by OkHttp from the stored user id and password. The callback hands the page to a new
     * thread, which filters and stores it and then requests the next page or moves on. Because
     * each request is issued only after the previous page is handled, pages arrive strictly one
     * after another.
     */
    private void fetchGroupDirectory(int startIndex) {
        try {
            AppLogger.d(TAG, "Syncing group directory");
            // The start query parameter is the only part of the URL that changes between pages of
            // this directory.
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/group?start=%s", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId(), startIndex);
            AppLogger.d(TAG, "CLIENT --> SERVER Group directory Request; startIndex: " + startIndex + "  Url: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(map).setHeaderMap(headerMap).build();
            apiManger.fetchGroupDirectories(requestPattern, new ResponseCallback<GroupDirectoriesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, GroupDirectoriesModel groupDirectoriesModel) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Group directory Response; startIndex: " + groupDirectoriesModel.getStartIndex() + "  numberOfRecords: " + groupDirectoriesModel.getNumberOfRecords());
                    try {
                        (new Thread(new Runnable() {
                            public void run() {
                                // A missing or empty entry list skips storage but still goes
                                // through the paging checks below, which rely on the record counts
                                // rather than the list.
                                if (groupDirectoriesModel.getGroupDirectory() != null && groupDirectoriesModel.getGroupDirectory().size() > 0) {
                                    List<DirectoryDetails> list = new ArrayList<>(groupDirectoriesModel.getGroupDirectory());
                                    List<DirectoryDetails> discardList = new ArrayList<>();

                                    list.forEach(details -> {
                                        details.setType("groupDirectory");

                                        String nameFullName = details.getFirstName() + " " + details.getLastName();

                                        // Entries whose combined name contains one of these
                                        // service labels are dropped. A voice messaging group
                                        // entry is kept only when its groupId equals the stored
                                        // group name.
                                        if (nameFullName.contains("BroadWorks Anywhere") || nameFullName.contains("Instant Conferencing") || nameFullName.contains("Instant Group Call")
                                                || nameFullName.contains("Trunk Group") || nameFullName.contains("Voice Portal")
                                                || (nameFullName.contains("Voice Messaging Group") && !(details.getGroupId().equals(preferenceManager.getGroupName())))) {
                                            discardList.add(details);
                                        } else {
                                            /*Default setting of directory names while loading directories*/
                                            String nameNoWord = removeWords(details.getFirstName() + " " + details.getLastName());
                                            details.setName(nameNoWord.isEmpty() ? (details.getFirstName() + " " + details.getLastName()) : nameNoWord);
                                        }
                                    });

                                    if (discardList.size() > 0) {
                                        AppLogger.d(TAG, "Discard directory size: " + discardList.size());
                                        // Removing after forEach, rather than inside it, avoids
                                        // changing the list while it is being iterated.
                                        list.removeAll(discardList);
                                        discardList.clear();
                                    }

                                    /*Add current list to final directory list*/
                                    directoryDetailsList.addAll(list);
                                } else {
                                    AppLogger.d(TAG, "Group directory Response null");
                                }

                                // index is the next start position. With 250 records in pages of
                                // 100, the starts are 1, 101 and 201. The last page returns 50, so
                                // index becomes 251, which exceeds 250 and ends the loop.
                                int receivedRecords = Integer.parseInt(groupDirectoriesModel.getNumberOfRecords());
                                int index = startIndex + receivedRecords;
                                groupTotalAvailableRecords = Integer.parseInt(groupDirectoriesModel.getTotalAvailableRecords());

                                // Only an early page (start below 100) sends this extra
                                // directoryEnd, so listeners hear of the first batch before the
                                // whole directory ends. The directory's end sends directoryEnd
                                // again.
                                if (startIndex < 100) {
                                    sendBroadCast("directoryEnd");
                                }
                                /*Progressbar Update*/
                                sendBroadCastForContactsCount("directoryCountUpdate", groupTotalAvailableRecords, index, "groupDirectory");

                                // Stores the buffered page. insertContactsToDb empties
                                // directoryDetailsList, so the next page starts with an empty
                                // buffer.
                                insertToDb(directoryDetailsList);
                                // A count of zero or less stops the loop even if the total says
                                // more records remain, so the same start index is never requested
                                // forever.
                                if (receivedRecords <= 0 || index > groupTotalAvailableRecords) {
                                    isGroupFinished = true;
                                    sendBroadCast("directoryEnd");
                                    /*Rec -> Groupcommon directories*/
                                    manageGroupCommonDirectories();
                                } else {
                                    // This is not stack recursion. The call only issues the next
                                    // request, and its response arrives through a new callback and
                                    // a new thread.
                                    fetchGroupDirectory(index);
                                }
                            }
                        })).start();
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in fetchGroupDirectory onSuccess: " + e);
                    }


                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    // A failed page saves its directory type and start index as the single stored
                    // fetch status, releases the sync flag and reports directoryLoadingFailed. The
                    // next run finds that status and resumes at the same index; for example, a
                    // failure at start 201 resumes with fetchGroupDirectory(201).
                    AppLogger.d(TAG, "Group directory Request onError: " + requestInfo.getResponseCode());
                    saveApiCallStatus("groupDirectory", startIndex, false);
                    UnityApplication.getContext().setSyncInProgress(false);
                    sendBroadCast("directoryLoadingFailed");
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fetchGroupDirectory: " + e);
        }
    }


    /**
     * Removes each listed label wherever it occurs, then trims the result. Order matters where
     * labels overlap: the two longer auto attendant labels run before the plain one, otherwise " -
     * Basic" or " - Standard" would be left behind. For example, "Sales Hunt Group" becomes
     * "Sales". If an exception occurs, the name as changed so far is returned.
     */
    private String removeWords(String name) {
        try {
            name = name.replace("Hunt Group", "");
            name = name.replace("Hunt Gruppe", "");
            name = name.replace("Call Center", "");
            name = name.replace("Meet-Me Conference", "");
            name = name.replace("Instant Conferencing", "");
            name = name.replace("Instant Group Call", "");
            name = name.replace("Meet-Me Conferencing", "");
            name = name.replace("Auto Attendant - Basic", "");
            name = name.replace("Auto Attendant - Standard", "");
            name = name.replace("Auto Attendant", "");
            name = name.replace("BroadWorks Anywhere", "");
            name = name.replace("Voice Messaging Group", "");
            name = name.replace("Voice Portal", "");
            name = name.replace("VoiceXML", "");
            name = name.replace("Group Paging", "");
            name = name.replace("Instant group", "");
            name = name.replace("Flexible Seating Guest", "");
            name = name.replace("Trunk Group", "");

            name = name.replace("Collaborate - Audio", "");

            name = name.trim();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in removeWords: " + e);
        }
        return name;
    }

    /**
     * Converts a page of DirectoryDetails into Directories rows and stores them in one batch. It
     * is called with the shared buffer, which the conversion empties.
     */
    private void insertToDb(List<DirectoryDetails> list) {
        try {
            List<Directories> directoriesList;
            directoriesList = insertContactsToDb(list);
            dbManager.insertAllDirectoriesList(directoriesList);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fetchPhoneContacts: " + e);
        }
    }

    /**
     * Stores device contacts. A contact with a phone number list is inserted on its own, so its
     * generated row id can be read back by contact id and attached to one PhoneContacts row per
     * number. All other contacts are collected and inserted together. Each contact has its own
     * try, so one bad entry does not stop the rest.
     */
    private void insertPhoneContactsToDb(List<DirectoryDetails> list) {
        try {
            List<Directories> directoriesList = new ArrayList<>();
            List<String> phoneContactsList;
            for (DirectoryDetails details : list) {
                try {
                    Directories directories = new Directories();
                    directories.setType(details.getType());
                    directories.setFavourite(0);
                    directories.setOnline(0);
                    directories.setCallStatus(0);
                    if (details.getName() != null) directories.setName(details.getName());
                    if (details.getContactId() != null) directories.setContactId(details.getContactId());
                    if (details.getNumber() != null) {
                        directories.setNumber(details.getNumber());
                        directories.setNumber_c(getReplacedNumber(details.getNumber()));
                    }

                    if (details.getPhoneNumberList() != null && details.getPhoneNumberList().size() > 0) {
                        /*Save directory with multiple numbers*/
                        dbManager.insertAllDirectories(directories);
                        // This lookup must come after the insert above, because it reads back the
                        // row just written for this contact id.
                        int refId = dbManager.getIdFromContactId(details.getContactId());
                        phoneContactsList = details.getPhoneNumberList();
                        for (String number : phoneContactsList) {
                            PhoneContacts phoneContacts = new PhoneContacts();
                            phoneContacts.setId(refId);
                            phoneContacts.setNumber(number);
                            phoneContacts.setNumber_c(getReplacedNumber(number));
                            phoneContacts.setContactId(details.getContactId());
                            dbManager.insertAllPhoneContacts(phoneContacts);
                        }
                    } else {
                        directoriesList.add(directories);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in saving directories to db: " + e);
                }
            }
            /*Save directory with single number*/
            insertPhoneDirectoryInBg(directoriesList);
            directoriesList.clear();

            // Marks the phone side finished. If directory fetching has already ended
            // (isFetchingDirectory false), this branch is the last to finish and wraps up the
            // sync. Otherwise the personal directory's last page does that.
            isPhoneFinished = true;
            preferenceManager.setIsPhoneDirFinished(true);
            sendBroadCast("directoryEnd");
            if (!preferenceManager.isFetchingDirectory()) {
                saveandFinishService();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertPhoneContactsToDb: " + e);
        }
    }

    /**
     * Pages through the enterprise common directory like fetchGroupDirectory, but each entry is
     * only a name and number tagged enterpriseCommonDirectory, with no filtering or renaming.
     * After the last page it moves on to the personal directory.
     */
    private void fetchEnterpriseGroupCommonDirectory(int startIndex) {
        try {
            AppLogger.d(TAG, "Syncing enterprise group common directory");
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/enterprisecommon?start=%s", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId(), startIndex);
            AppLogger.d(TAG, "CLIENT --> SERVER Enterprise group common directory Request; startIndex:  " + startIndex + "  Url: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(map).setHeaderMap(headerMap).build();

            apiManger.fetchEnterpriseCommonDirectories(requestPattern, new ResponseCallback<EnterpriseCommonDirectoriesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, EnterpriseCommonDirectoriesModel enterpriseCommonDirectoriesModel) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Enterprise group common directory Response; startIndex: " + enterpriseCommonDirectoriesModel.getStartIndex() + "  numberOfRecords: " + enterpriseCommonDirectoriesModel.getNumberOfRecords());
                    (new Thread(new Runnable() {
                        public void run() {
                            if (enterpriseCommonDirectoriesModel.getCommonPhoneEntry() != null && enterpriseCommonDirectoriesModel.getCommonPhoneEntry().size() > 0) {
                                for (CommonPhoneEntry commonPhoneEntry : enterpriseCommonDirectoriesModel.getCommonPhoneEntry()) {
                                    DirectoryDetails directoryDetails = new DirectoryDetails(commonPhoneEntry.getName(), commonPhoneEntry.getNumber(), "enterpriseCommonDirectory");
                                    directoryDetailsList.add(directoryDetails);
                                }
                            } else {
                                AppLogger.d(TAG, "Enterprise group common directory Response null");
                            }

                            // Same paging rule as the group directory: the next start is
                            // startIndex plus the records received, and the loop stops once that
                            // passes the reported total.
                            int receivedRecords = Integer.parseInt(enterpriseCommonDirectoriesModel.getNumberOfRecords());
                            int index = startIndex + receivedRecords;

                            commonTotalAvailableRecords = Integer.parseInt(enterpriseCommonDirectoriesModel.getTotalAvailableRecords());

                            /*Progressbar Update*/
                            sendBroadCastForContactsCount("directoryCountUpdate", commonTotalAvailableRecords, index, "enterpriseCommonDirectory");

                            insertToDb(directoryDetailsList);
                            if (receivedRecords <= 0 || index > commonTotalAvailableRecords) {
                                isComFinished = true;
                                sendBroadCast("directoryEnd");
                                /*Rec -> personal directories*/
                                managePersonalDirectory();
                            } else {
                                fetchEnterpriseGroupCommonDirectory(index);
                            }
                        }
                    })).start();

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Enterprise group common directory Request onError: " + requestInfo.getResponseCode());
                    // On failure, the enterprise common type and this page's start index become
                    // the stored status, so the next run resumes here and then continues to the
                    // personal directory.
                    saveApiCallStatus("enterpriseCommonDirectory", startIndex, false);
                    UnityApplication.getContext().setSyncInProgress(false);
                    sendBroadCast("directoryLoadingFailed");
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fetchEnterpriseGroupCommonDirectory: " + e);
        }

    }

    /**
     * Group common counterpart of fetchEnterpriseGroupCommonDirectory, with entries tagged
     * groupCommonDirectory. Pages are read in sequence from startIndex, and after the last one it
     * moves on to the personal directory.
     */
    private void fetchGroupCommonDirectory(int startIndex) {
        try {
            AppLogger.d(TAG, "Syncing group common directory");
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/groupcommon?start=%s", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId(), startIndex);
            AppLogger.d(TAG, "CLIENT --> SERVER Group common directory Request; startIndex: " + startIndex + "  Url: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(map).setHeaderMap(headerMap).build();

            apiManger.fetchGroupCommonDirectories(requestPattern, new ResponseCallback<GroupCommonDirectoriesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, GroupCommonDirectoriesModel groupCommonDirectoriesModel) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Group common directory Response; startIndex: " + groupCommonDirectoriesModel.getStartIndex() + "  numberOfRecords: " + groupCommonDirectoriesModel.getNumberOfRecords());
                    (new Thread(new Runnable() {
                        public void run() {
                            if (groupCommonDirectoriesModel.getCommonPhoneEntry() != null && groupCommonDirectoriesModel.getCommonPhoneEntry().size() > 0) {
                                for (CommonPhoneEntry commonPhoneEntry : groupCommonDirectoriesModel.getCommonPhoneEntry()) {
                                    DirectoryDetails directoryDetails = new DirectoryDetails(commonPhoneEntry.getName(), commonPhoneEntry.getNumber(), "groupCommonDirectory");
                                    directoryDetailsList.add(directoryDetails);
                                }
                            } else {
                                AppLogger.d(TAG, "Group common directory Response null");
                            }

                            // For example, a total of 40 with all 40 returned on the first page
                            // gives index 41, which is above 40, so the directory finishes after a
                            // single request.
                            int receivedRecords = Integer.parseInt(groupCommonDirectoriesModel.getNumberOfRecords());
                            int index = startIndex + receivedRecords;

                            commonTotalAvailableRecords = Integer.parseInt(groupCommonDirectoriesModel.getTotalAvailableRecords());

                            /*Progressbar Update*/
                            sendBroadCastForContactsCount("directoryCountUpdate", commonTotalAvailableRecords, index, "groupCommonDirectory");

                            insertToDb(directoryDetailsList);
                            if (receivedRecords <= 0 || index > commonTotalAvailableRecords) {
                                isComFinished = true;
                                sendBroadCast("directoryEnd");
                                /*Rec -> personal directories*/
                                managePersonalDirectory();
                            } else {
                                fetchGroupCommonDirectory(index);
                            }
                        }
                    })).start();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Group common directory Request onError: " + requestInfo.getResponseCode());
                    // Recording groupCommonDirectory here lets the next run call
                    // fetchGroupCommonDirectory directly at the failed index, skipping the group
                    // directory already stored.
                    saveApiCallStatus("groupCommonDirectory", startIndex, false);
                    UnityApplication.getContext().setSyncInProgress(false);
                    sendBroadCast("directoryLoadingFailed");
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fetchGroupCommonDirectory: " + e);
        }

    }

    /**
     * Last directory of both chains. Its final page clears the shared buffer, reports
     * directoryCompleted and sets isFetchingDirectory false. It finishes the sync only if the
     * phone side has already marked itself done; otherwise the phone branch does so when it ends.
     */
    private void fetchPersonalDirectory(int startIndex) {
        try {

            AppLogger.d(TAG, "Syncing personal directory");
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/personal?start=%s", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId(), startIndex);
            AppLogger.d(TAG, "CLIENT --> SERVER Personal directory Request; startIndex: " + startIndex + "  Url: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(map).setHeaderMap(headerMap).build();

            apiManger.fetchPersonalDirectories(requestPattern, new ResponseCallback<PersonalDirectoriesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, PersonalDirectoriesModel personalDirectoriesModel) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Personal directory Response; startIndex: " + personalDirectoriesModel.getStartIndex() + "  numberOfRecords: " + personalDirectoriesModel.getNumberOfRecords());
                    (new Thread(new Runnable() {
                        public void run() {
                            if (personalDirectoriesModel.getEntry() != null && personalDirectoriesModel.getEntry().size() > 0) {
                                for (Entry entry : personalDirectoriesModel.getEntry()) {
                                    DirectoryDetails directoryDetails = new DirectoryDetails(entry.getName(), entry.getNumber(), "personalDirectory");
                                    directoryDetailsList.add(directoryDetails);
                                }
                            } else {
                                AppLogger.d(TAG, "Personal directory Response null");
                            }

                            int receivedRecords = Integer.parseInt(personalDirectoriesModel.getNumberOfRecords());
                            int index = startIndex + receivedRecords;

                            personalTotalAvailableRecords = Integer.parseInt(personalDirectoriesModel.getTotalAvailableRecords());

                            /*Progressbar Update*/
                            sendBroadCastForContactsCount("directoryCountUpdate", personalTotalAvailableRecords, index, "personalDirectory");

                            insertToDb(directoryDetailsList);
                            if (receivedRecords <= 0 || index > personalTotalAvailableRecords) {
                                isPerFinished = true;
                                directoryDetailsList.clear();
                                sendBroadCast("directoryEnd");

                                sendBroadCast("directoryCompleted");
                                // Setting this false before the check below lets the phone branch
                                // see that directories are done if it finishes afterwards.
                                preferenceManager.setIsFetchingDirectory(false);
                                AppLogger.d(TAG, "Directory loading finished");
                                if (preferenceManager.isPhoneDirFinished()) {
                                    saveandFinishService();
                                }
                            } else {
                                fetchPersonalDirectory(index);
                            }
                        }
                    })).start();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Personal directory Request onError: " + requestInfo.getResponseCode());
                    // The personal directory's failure is recorded like the others. Because
                    // isFetchingDirectory stays true on this path, the phone branch will not call
                    // saveandFinishService for this run.
                    saveApiCallStatus("personalDirectory", startIndex, false);
                    UnityApplication.getContext().setSyncInProgress(false);
                    sendBroadCast("directoryLoadingFailed");
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fetchPersonalDirectory: " + e);
        }
    }


    /**
     * Reads device contacts on a separate thread. One query runs over all contacts, filtered by
     * FILTER and sorted by ORDER, then a second query over the phone data table fetches numbers
     * for each contact id. Contacts without a number are skipped. The rest become a
     * DirectoryDetails whose primary number is the first found, carrying the full list.
     */
    private void getPhoneContacts() {
        try {
            AppLogger.d(TAG, "Syncing phone directory: " + new Date());
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, FILTER, null, ORDER);
                        // When moveToFirst returns false, no contacts matched and the loop never
                        // runs. The empty-list branch below then finishes the phone side.
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String contactName;
                                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                contactName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));

                                ArrayList<String> phoneNumbers = new ArrayList<>();
                                final Cursor phoneCursor = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND 12456789101314151617181920",
                                        new String[]{contactId},
                                        null);
                                // Collects every number stored for this contact, in the order the
                                // provider returns them.
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(
                                            phoneCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    phoneNumbers.add(phoneNumber);
                                }
                                phoneCursor.close();

                                // phoneNumbers.get(0) is safe only because of this emptiness
                                // check.
                                if (!phoneNumbers.isEmpty()) {
                                    DirectoryDetails directoryDetails = new DirectoryDetails(contactName, phoneNumbers.get(0), contactId, phoneNumbers, "phoneDirectory");
                                    directoryPhoneList.add(directoryDetails);
                                }
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in reading phone contacts: " + e);
                    }

                    AppLogger.d(TAG, "Phone directory size: " + directoryPhoneList.size());
                    AppLogger.d(TAG, "Finished syncing phone directory: " + new Date());
                    // Either branch ends by marking the phone side done. With contacts present,
                    // insertPhoneContactsToDb does it after they are stored.
                    if (directoryPhoneList.size() > 0) {
                        insertPhoneContactsToDb(directoryPhoneList);
                    } else {
                        isPhoneFinished = true;
                        preferenceManager.setIsPhoneDirFinished(true);
                        sendBroadCast("directoryEnd");
                        if (!preferenceManager.isFetchingDirectory()) {
                            saveandFinishService();
                        }
                    }
                }
            })).start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getPhoneContacts: " + e);
        }
    }

    /**
     * Reapplies the favourites saved before the wipe by matching name and type, because reloaded
     * server rows are inserted with favourite 0. The saved JSON is then set to an empty string, so
     * a later run does not reapply a stale list.
     */
    private void checkFavoritesandUpdate() {
        try {
            List<Directories> list = getFavoriteList();
            if (list.size() > 0) {
                for (Directories directories : list) {
                    updateFavoriteDirectoriesInDb(directories.getName(), directories.getType());
                }
                preferenceManager.setFavoriteDirectoryList("");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkFavoritesandUpdate: " + e);
        }
    }

    /**
     * Returns an empty list when nothing is stored, the JSON is empty or parsing fails, so callers
     * never receive null.
     */
    private List<Directories> getFavoriteList() {
        String savedJson = preferenceManager.getFavoriteDirectoryList();
        Type type = new TypeToken<List<Directories>>() {
        }.getType();
        List<Directories> list = null;
        if (savedJson != null && savedJson.length() > 0) {
            try {
                Gson gson = new Gson();
                list = gson.fromJson(savedJson, type);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception while parsing getFavoriteList: " + e);
            }
        }

        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Final step of a completed sync, reached from whichever side ends second. It restores
     * favourites, sets the loading-finished preference, logs the stored row count, releases the
     * sync flag and broadcasts "end".
     */
    private void saveandFinishService() {
        try {
            checkFavoritesandUpdate();
            preferenceManager.setDirectoryLoadingFinished(true);
            AppLogger.d(TAG, "Completed Contact Sync Worker, dbSize: " + dbManager.countDirectories() + " at:" + new Date());
            UnityApplication.getContext().setSyncInProgress(false);
            sendBroadCast("end");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveandFinishService: " + e);
        }
    }

    /**
     * Enterprise counterpart of fetchGroupDirectory. It applies the same label filtering and
     * renaming, with entries tagged enterpriseDirectory, but sends no early directoryEnd for the
     * first page. After the last page it continues with the enterprise common directory.
     */
    private void fetchEnterpriseGroupDirectory(int startIndex) {
        try {
            String url = preferenceManager.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/enterprise?start=%s", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId(), startIndex);
            AppLogger.d(TAG, "CLIENT --> SERVER Enterprise group directory Request; startIndex: " + startIndex + "  Url: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(map).setHeaderMap(headerMap).build();

            apiManger.fetchEnterpriseDirectories(requestPattern, new ResponseCallback<EnterpriseDirectoriesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, EnterpriseDirectoriesModel enterpriseDirectoriesModel) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Enterprise group directory Response; startIndex: " + enterpriseDirectoriesModel.getStartIndex() + "  numberOfRecords: " + enterpriseDirectoriesModel.getNumberOfRecords());
                    try {
                        (new Thread(new Runnable() {
                            public void run() {
                                if (enterpriseDirectoriesModel.getEnterpriseDirectory() != null && enterpriseDirectoriesModel.getEnterpriseDirectory().size() > 0) {
                                    List<DirectoryDetails> list = new ArrayList<>(enterpriseDirectoriesModel.getEnterpriseDirectory());
                                    List<DirectoryDetails> discardList = new ArrayList<>();

                                    list.forEach(details -> {
                                        details.setType("enterpriseDirectory");
                                        String nameFullName = details.getFirstName() + " " + details.getLastName();
                                        if (nameFullName.contains("BroadWorks Anywhere") || nameFullName.contains("Instant Conferencing") || nameFullName.contains("Instant Group Call")
                                                || nameFullName.contains("Trunk Group") || nameFullName.contains("Voice Portal")
                                                || (nameFullName.contains("Voice Messaging Group") && !(details.getGroupId().equals(preferenceManager.getGroupName())))) {
                                            discardList.add(details);
                                        } else {
                                            String nameNoWord = removeWords(details.getFirstName() + " " + details.getLastName());
                                            details.setName(nameNoWord.isEmpty() ? (details.getFirstName() + " " + details.getLastName()) : nameNoWord);
                                        }
                                    });

                                    if (discardList.size() > 0) {
                                        AppLogger.d(TAG, "Discard directory size: " + discardList.size());
                                        list.removeAll(discardList);
                                        discardList.clear();
                                    }

                                    directoryDetailsList.addAll(list);
                                } else {
                                    AppLogger.d(TAG, "Enterprise group directory Response null");
                                }

                                int receivedRecords = Integer.parseInt(enterpriseDirectoriesModel.getNumberOfRecords());
                                int index = startIndex + receivedRecords;

                                // The enterprise total is kept in groupTotalAvailableRecords, the
                                // same field the group chain uses.
                                groupTotalAvailableRecords = Integer.parseInt(enterpriseDirectoriesModel.getTotalAvailableRecords());

                                /*Progressbar Update*/
                                sendBroadCastForContactsCount("directoryCountUpdate", groupTotalAvailableRecords, index, "enterpriseDirectory");

                                insertToDb(directoryDetailsList);

                                // Stops on an empty page or once the next start passes the total,
                                // then hands over to manageEnterpriseGroupCommonDirectory.
                                if (receivedRecords <= 0 || index > groupTotalAvailableRecords) {
                                    isGroupFinished = true;
                                    sendBroadCast("directoryEnd");
                                    /*Rec -> Enterprise Groupcommon directories*/
                                    manageEnterpriseGroupCommonDirectory();
                                } else {
                                    fetchEnterpriseGroupDirectory(index);
                                }
                            }
                        })).start();
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in fetchEnterpriseGroupDirectory onSuccess: " + e);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Enterprise group directory Response onError: " + requestInfo.getResponseCode());
                    saveApiCallStatus("enterpriseDirectory", startIndex, false);
                    UnityApplication.getContext().setSyncInProgress(false);
                    sendBroadCast("directoryLoadingFailed");
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fetchEnterpriseGroupDirectory: " + e);
        }
    }

    /**
     * An empty stored status means no failed page is recorded, so a full reload begins. A
     * non-empty status means a page failed: favourites are backed up without wiping, the status is
     * cleared so a new failure can record its own, and each entry with callStatus false restarts
     * its directory at the saved index. That resumed fetch then follows its normal chain onward.
     */
    private Result checkFailedApiCalls() {
        try {
            AppLogger.d(TAG, "Contacts Fetch Status: " + preferenceManager.getApiFetchStatus());
            if (preferenceManager.getApiFetchStatus().isEmpty()) {
                AppLogger.d(TAG, "Contact syncing started from scratch at: " + new Date());
                /*Initiate full directory loading including FAV*/
                getFavoriteDirectoriesFromDb(true);
            } else {
                /*Backup FAV and continue loading of directories*/
                getFavoriteDirectoriesFromDb(false);
                List<DirectoryFetchStatus> list = getApiCallStatus();

                /*Reset failed status*/
                preferenceManager.setApiFetchStatus("");

                // The shown saves store a one-element list, so normally a single directory is
                // resumed here.
                for (DirectoryFetchStatus status : list) {
                    if (!status.isCallStatus()) {
                        AppLogger.d(TAG, "Contact syncing resumed " + new Date());
                        // Type names must match the strings passed to saveApiCallStatus. An
                        // unknown type matches no case and is skipped.
                        switch (status.getDirectoryType()) {
                            case "groupDirectory":
                                AppLogger.d(TAG, "Resuming GroupDirectory loading.");
                                fetchGroupDirectory(status.getCurrentIndex());
                                break;
                            case "personalDirectory":
                                AppLogger.d(TAG, "Resuming PersonalDirectory loading");
                                fetchPersonalDirectory(status.getCurrentIndex());
                                break;
                            case "enterpriseDirectory":
                                AppLogger.d(TAG, "Resuming EnterpriseGroupDirectory loading.");
                                fetchEnterpriseGroupDirectory(status.getCurrentIndex());
                                break;
                            case "enterpriseCommonDirectory":
                                AppLogger.d(TAG, "Resuming EnterpriseGroupCommonDirectory loading.");
                                fetchEnterpriseGroupCommonDirectory(status.getCurrentIndex());
                                break;
                            case "groupCommonDirectory":
                                AppLogger.d(TAG, "Resuming GroupCommonDirectory loading.");
                                fetchGroupCommonDirectory(status.getCurrentIndex());
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkFailedApiCalls: " + e);
        }
        Data outputData = new Data.Builder().build();
        return Result.success(outputData);
    }

    /**
     * Parses the stored JSON back into DirectoryFetchStatus objects. A parse error or a null
     * result both yield an empty list.
     */
    private List<DirectoryFetchStatus> getApiCallStatus() {
        String savedJson = preferenceManager.getApiFetchStatus();
        List<DirectoryFetchStatus> list = null;

        AppLogger.d(TAG, "Getting directory call status");
        Type type = new TypeToken<List<DirectoryFetchStatus>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            list = gson.fromJson(savedJson, type);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception while parsing getApiCallStatus: " + e);
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Replaces the whole stored status with a one-element JSON list, so only the most recent
     * failure is kept. Each shown caller passes status false, which is the value
     * checkFailedApiCalls looks for when resuming.
     */
    private void saveApiCallStatus(String directoryType, int apiStartIndex, boolean status) {
        try {
            AppLogger.d(TAG, "Batch started from Index: " + apiStartIndex + " on directory: " + directoryType);
            /* Save the status */
            DirectoryFetchStatus data = new DirectoryFetchStatus();
            data.setDirectoryType(directoryType);
            data.setCurrentIndex(apiStartIndex);
            data.setCallStatus(status);
            List<DirectoryFetchStatus> dataList = new ArrayList<>();
            dataList.add(data);

            Gson gson = new Gson();
            String json = gson.toJson(dataList);
            preferenceManager.setApiFetchStatus(json);
            AppLogger.d(TAG, "Saving Directory Status of " + directoryType);
            dataList.remove(data);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saving api call status: " + e);
        }
    }

    /**
     * Resets the phone-finished preference before reading starts, so a value left from an earlier
     * run does not count as finished for this one.
     */
    private void fetchPhoneContacts() {
        preferenceManager.setIsPhoneDirFinished(false);
        try {
            getPhoneContacts();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in fetchPhoneContacts: " + e);
        }
    }

    /**
     * Stores the single-number device contacts in one batch through the same DbManager call used
     * for server pages.
     */
    private void insertPhoneDirectoryInBg(List<Directories> dirList) {
        dbManager.insertAllDirectoriesList(dirList);
    }

    /**
     * Maps each DirectoryDetails to a Directories row with favourite, online and call status set
     * to 0. Personal and common entries get number and number_c. Group and enterprise entries get
     * names, ids, fullNumber, extension and additional details. Any other type keeps only type and
     * name.
     */
    private List<Directories> insertContactsToDb(List<DirectoryDetails> list) {
        AppLogger.d(TAG, "Directory details size to write to db: " + list.size());
        List<Directories> directoriesList = new ArrayList<>();
        try {
            AppLogger.d(TAG, "Inserting directory contacts to DB");
            if (list.size() > 0) {
                for (DirectoryDetails details : list) {
                    try {
                        Directories directories = new Directories();
                        directories.setType(details.getType());
                        directories.setFavourite(0);
                        directories.setOnline(0);
                        directories.setCallStatus(0);
                        if (details.getName() != null) directories.setName(details.getName());
                        // details.getType() is set by every fetch path before this call, so the
                        // switch always has a type to match.
                        switch (details.getType()) {
                            case "personalDirectory":
                            case "groupCommonDirectory":
                            case "enterpriseCommonDirectory":
                                if (details.getNumber() != null) {
                                    directories.setNumber(details.getNumber());
                                    directories.setNumber_c(getReplacedNumber(details.getNumber()));
                                }
                                break;
                            case "enterpriseDirectory":
                            case "groupDirectory":
                                try {
                                    if (details.getFirstName() != null)
                                        directories.setFirstName(details.getFirstName());
                                    if (details.getLastName() != null)
                                        directories.setLastName(details.getLastName());
                                    if (details.getUserId() != null)
                                        directories.setUserId(details.getUserId());
                                    if (details.getGroupId() != null)
                                        directories.setGroupId(details.getGroupId());


                                if (details.getFullNumber() != null) {
                                    directories.setFullNumber(details.getFullNumber());
                                    directories.setFullNumber_c(getReplacedNumber(details.getFullNumber()));
                                }
                                // When both values are present, number overwrites the fullNumber
                                // set just above, so fullNumber holds number whenever number is
                                // non-null.
                                if (details.getNumber() != null) {
                                    directories.setFullNumber(details.getNumber());
                                    directories.setFullNumber_c(getReplacedNumber(details.getNumber()));
                                }
                                if (details.getExtension() != null)
                                    directories.setExtn(details.getExtension());
                                // Every additional field is copied only when non-null, leaving the
                                // row's default in place otherwise.
                                if (details.getAdditionalDetails() != null) {
                                    AdditionalDetails additionalDetails = details.getAdditionalDetails();
                                    if (additionalDetails.getEmailAddress() != null)
                                        directories.setEmail(additionalDetails.getEmailAddress());
                                    if (additionalDetails.getDepartment() != null)
                                        directories.setDepartment(additionalDetails.getDepartment());
                                    if (additionalDetails.getTitle() != null)
                                        directories.setTitle(additionalDetails.getTitle());
                                    if (additionalDetails.getLocation() != null)
                                        directories.setLocation(additionalDetails.getLocation());
                                    if (additionalDetails.getMobile() != null) {
                                        directories.setMobile(additionalDetails.getMobile());
                                        directories.setMobile_c(getReplacedNumber(additionalDetails.getMobile()));
                                    }
                                }
                                } catch (Exception e) {
                                    AppLogger.d(TAG, "Exception: " + e);
                                }
                                break;
                        }
                        directoriesList.add(directories);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in saving directories to db: " + e);
                    }
                }
                // This clears the shared page buffer, which is usually the very list passed in.
                // The returned Directories list is separate and is not affected.
                directoryDetailsList.clear();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertToDb: " + e);
        }
        AppLogger.d(TAG, "Directory size to write to db: " + directoriesList.size());
        return directoriesList;
    }


     /**
      * Progress broadcast. totalContacts is the server's total for the directory, and
      * directoryRecordIndex is the next start index; after the first 100 of 250 records it sends
      * 250 and 101. directoryRecord names the directory type.
      */
     private void sendBroadCastForContactsCount(String type, int totalContacts, int directoryRecordIndex, String directoryRecord) {
        try {
            Intent broadCastIntent = new Intent("contact_broadcast").putExtra("type", type).putExtra("totalContacts", totalContacts).putExtra("directoryRecordIndex", directoryRecordIndex).putExtra("directoryRecord", directoryRecord);
            context.sendBroadcast(broadCastIntent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendBroadCast: " + e);
        }
    }
}
