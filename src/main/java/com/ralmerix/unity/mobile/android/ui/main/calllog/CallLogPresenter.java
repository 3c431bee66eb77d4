/*
 * Fetches the user's call logs from an XSI server and stores each entry in the local database,
 * filling in missing caller names from the local directory and then from a CRM. The CRM lookup
 * first tries the local lookup table and then a SOAP search. The main flow runs getCallLogs, then
 * processCallLogs on a background thread, then insertAllCallLogsToDb once per entry, each in its
 * own thread. Every entry then either goes straight to checkIfLastEntry or through
 * crmContactLookupRequest, manageCrmSearchData or findMatch, and updateCrmCallLogDb. The shared
 * lastEntryId field, written while processing a response and compared in checkIfLastEntry, decides
 * when old logs are deleted, the view is told that the inserts finished, and all logs are marked
 * read. The class also adds numbers to the personal directory and posts a Task record for a call
 * to the CRM.
 */
package com.ralmerix.unity.mobile.android.ui.main.calllog;

import android.os.AsyncTask;
import android.util.Xml;

import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsEntry;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmcalllog.CRMCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlSerializer;

public class CallLogPresenter extends BasePresenterImpl implements CallLogContract.Presenter {

    /**
     * Log tag passed to every AppLogger.d call in this class.
     */
    private static String TAG = "CallLogPresenter";
    private DataRepository dataRepository;
    private CallLogContract.View view;
    /**
     * Call log id of the last entry in the chosen group of the latest response; checkIfLastEntry
     * compares each finished entry's id against it to trigger cleanup. It starts empty and is
     * replaced each time processCallLogs handles a response.
     */
    private String lastEntryId = "";

    /**
     * The repository and view passed in here are used later from network callbacks, worker threads
     * and AsyncTasks, so both must stay valid after this constructor returns.
     */
    public CallLogPresenter(DataRepository dataRepository, CallLogContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Always returns 0, whatever the number of call logs stored in the database.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Empty body, so calling it leaves the holder exactly as it was.
     */
    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
    }

    /**
     * Starts the refresh chain: the server response goes to processCallLogs, and everything after
     * that (inserts, CRM lookups, cleanup) happens asynchronously.
     */
    @Override
    public void getCallLogs() {
        try {
            view.showLoadingIndicator();
            // The URL is the redirected server address, a slash, then
            // "<xsiApplicationId>.xsi-actions/v2.0/user/<userId>/directories/calllogs"; for
            // example, application id "app" and user "u1" give
            // ".../app.xsi-actions/v2.0/user/u1/directories/calllogs".
            String serverAddress = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/calllogs", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get call logs Request: " + serverAddress);
            HashMap<String, String> paramsMap = new HashMap<>();
            // The repository reads the target URL from the "url" entry of the params map rather
            // than from a fixed endpoint.
            paramsMap.put("url", serverAddress);
            HashMap<String, String> headerMap = new HashMap<>();
            // OkHttp's Credentials.basic builds a "Basic " header from user id and password joined
            // by a colon and Base64 encoded.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.getCallLogsRequest(requestPattern, new ResponseCallback<CallLogsModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallLogsModel callLogsModel) {
                    // processCallLogs only starts a thread and returns, so the indicator is hidden
                    // before any row is written; the view learns that the inserts finished later,
                    // through onDbInsertFinished in deleteOldCallLogsFromDb.
                    processCallLogs(callLogsModel);
                    view.hideLoadingIndicator();
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    // A failed fetch is only logged; the view gets no error message from this
                    // path.
                    AppLogger.d(TAG, "Get call logs Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            // This catch only covers building and sending the request; exceptions inside the
            // callbacks are not caught here.
            AppLogger.d(TAG, "Exception in getCallLogs: " + e);
        }
    }

    /**
     * Posts one name and number to the user's personal directory on the XSI server; only a 201
     * reply updates local data and hands callType back to the view.
     */
    @Override
    public void addToPersonalDirectoryRequest(String personName, String personNumber, String callType) {
        try {
            view.showLoadingIndicator();

            // The body is serialized into an in-memory StringWriter, and writer.toString() below
            // is used both for the log line and for the request body.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // The document has this shape: a Personal root with an xmlns attribute, wrapping
                // one entry element that holds name and number.
                serializer.startTag("", "Personal");
                // The namespace is written as a plain attribute, so the element names stay
                // unprefixed and the literal xmlns attribute sets the default namespace.
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                {
                    serializer.startTag("", "entry");
                    {
                        serializer.startTag("", "name");
                        serializer.text(personName);
                        serializer.endTag("", "name");

                        serializer.startTag("", "number");
                        serializer.text(personNumber);
                        serializer.endTag("", "number");
                    }
                    serializer.endTag("", "entry");
                }
                serializer.endTag("", "Personal");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Add to personal directory Request input:" + e);
            }

            // Same URL layout as getCallLogs, but ending in "directories/personal" instead of
            // "directories/calllogs".
            String serverAddress = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/personal", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Add to personal directory Request: " + serverAddress + " input: " + writer.toString());
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", serverAddress);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // The body is sent with media type "application/xml;" and the XML text built above.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();

            // The repository uses a raw Object type for the response, so only requestInfo's
            // response code is read on success.
            dataRepository.addToPersonalDirectoryRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object callLogsModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory responseCode: " + requestInfo.getResponseCode());
                    // Only status 201 triggers the local changes; any other success code just
                    // hides the indicator and logs the code.
                    if (requestInfo.getResponseCode() == 201) {
                        // Existing call log rows for this number get the new name first, and then
                        // the directory row is added on a background task, so the call logs and
                        // the directory agree on the name.
                        dataRepository.updateAllNamesforNumberCallLogDb(personNumber, personName);
                        insertPersonalDirectoryinDb(personNumber, personName);
                        // callType is passed through unchanged so the view can continue with the
                        // action that led to this request.
                        view.passData(callType);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory: " + requestInfo.getResponseCode());
                    // The server summary is shown only when one is present; otherwise the failure
                    // is only logged.
                    if (apiError.getSummary() != null) {
                        view.showError(apiError.getSummary());
                        AppLogger.d(TAG, "Add to personal directory onError summary: " + apiError.getSummary());
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addToPersonalDirectoryRequest: " + e);
        }

    }

    /**
     * True exactly when the repository's call log count is zero; the count runs on the calling
     * thread.
     */
    @Override
    public boolean ifNoCallLogs() {
        return dataRepository.countCallLogsFromDb() == 0;
    }

    /**
     * Stores the new contact as a local personal directory row on an AsyncTask, keeping the number
     * both as given and in the form returned by getValidatedNumber.
     */
    private void insertPersonalDirectoryinDb(String number, String name) {
        AppLogger.d(TAG, "In insertPersonalDirectoryinDb");
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Directories directories = new Directories();
                    // Rows written here are tagged "personalDirectory" and start with favourite,
                    // online and call status all set to 0.
                    directories.setType("personalDirectory");
                    directories.setFavourite(0);
                    directories.setOnline(0);
                    directories.setCallStatus(0);
                    directories.setName(name);
                    directories.setNumber(number);
                    directories.setNumber_c(getValidatedNumber(number));

                    dataRepository.insertAllDirectories(directories);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // onPostExecute adds nothing beyond the base call; the task exists only to
                    // move the insert off the calling thread.
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertPersonalDirectoryinDb: " + e);
        }

    }

    /**
     * Despite its name, this deletes nothing: it only marks every stored call log as read, on an
     * AsyncTask.
     */
    @Override
    public void clearAllFromDb() {
        AppLogger.d(TAG, "In clearAllFromDb");
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    dataRepository.setAllCallLogsAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearAllFromDb: " + e);
        }
    }

    /**
     * Inserts call logs into local db
     *
     * @param callLog - callLog object
     */
    private void insertAllCallLogsToDb(CallLog callLog) {
        // Each call runs on a new Thread, so entries from one response are written concurrently
        // and may finish in any order; that is why completion is tracked by id through
        // checkIfLastEntry and not by counting.
        try {
            AppLogger.d(TAG, "Inserting call logs to db");
            new Thread(new Runnable() {
                public void run() {
                    // check if call log id is already in db
                    if (dataRepository.getIdifCallIdExistsCallLogDb(callLog.getCallId()) == null) {
                        //Insert call log if callid doesn't exist
                        dataRepository.insertAllCallLogsToDb(callLog);
                        // A new callId is inserted as a full row; an existing callId keeps its row
                        // and only gets its name refreshed from the server value, which may
                        // already have been replaced with a directory name in processCallLogs.
                        AppLogger.d(TAG, "Inserting Call log: " + callLog.toString());
                    } else {
                        // update call id with personal directory name if present
                        dataRepository.updateCallLogDb(callLog.getName(), callLog.getCallId());
                        AppLogger.d(TAG, "Updating Call log: " + callLog.toString());
                    }

                    //SpecialCases:
                    // 1. If call log doesn't have a name or Unavailable, Anonymous, Private number
                    // 2. If call log name is same as phone number field.
                    // Actions:
                    // Checking crm contact lookup table for the contact
                    // 1. Check this contact in CRM contact lookup table.
                    // 2. If result found then update call log name with this contact
                    // 3. Else search in cloud and populate call log db
                    if (dataRepository.isCrmLoggedIn()) {
                        // An entry counts as unnamed when its name equals, ignoring case,
                        // "Unavailable", "private number" or "Anonymous", when the name is empty,
                        // or when the name equals the number exactly; for example, name
                        // "+15551234567" with number "+15551234567" is unnamed.
                        if (callLog.getName().equalsIgnoreCase("Unavailable") || callLog.getName().equalsIgnoreCase("private number") || callLog.getName().equalsIgnoreCase("Anonymous") || callLog.getName().isEmpty() || callLog.getNumber().equals(callLog.getName())) {    //if call log contact is unavailable/private

                            if (callLog.getNumber() != null) {
                                String callLogNumber = callLog.getNumber();
                                // The number is passed through replaceUnwantedCharacters before
                                // either lookup, and this form is what a CRM match later stores as
                                // its number.
                                callLogNumber = replaceUnwantedCharacters(callLogNumber);

                                String lastCallLogNumber = getLast6Digits(callLogNumber);
                                // The local lookup pattern is a "%" followed by the last-six-digit
                                // form of the number; only when this finds nothing does a network
                                // search start.
                                CrmContactLookup crmContactLookup = dataRepository.crmContactLookup("%" + lastCallLogNumber);

                                if (crmContactLookup != null) {     //found a contact matching call log contact
                                    // updateCrmCallLogDb runs checkIfLastEntry itself once the
                                    // update is written, so this branch needs no separate check.
                                    updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callLog.getCallId());  //adding crmName into db
                                } else {
                                    // The same number is passed as both the stored number and the
                                    // searched number; crmContactLookupRequest tells a first
                                    // search from a retry by comparing the two.
                                    crmContactLookupRequest(callLogNumber, callLogNumber, callLog.getCallId());
                                }
                            }
                        } else {
                            // Named entries skip the CRM and go straight to the last-entry check,
                            // so cleanup can trigger without any network call.
                            checkIfLastEntry(callLog.getCallId(), lastEntryId);
                        }
                    } else {
                        // When the CRM is not logged in, no entry is looked up and each one only
                        // goes through the last-entry check.
                        checkIfLastEntry(callLog.getCallId(), lastEntryId);
                    }
                }
            }).start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception while inserting call logs to db: " + e);
        }
    }

    /**
     * Deletes old call logs from local db.
     */
    private void deleteOldCallLogsFromDb() {
        // Runs once per refresh, from checkIfLastEntry: it deletes old rows in the background and
        // then does the follow-up work on the main thread.
        try {
            AppLogger.d(TAG, "In deleteCallLogsFromDb");
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Passes 60 to the repository's delete call; a failure is logged inside
                        // the task, so onPostExecute still runs.
                        dataRepository.deleteOldCallLogsFromDb(60);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while deleting call logs from db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread, so the view is told here that the
                    // database work for this refresh is done.
                    view.onDbInsertFinished();
                    // The first-time flag is cleared here as well as in processCallLogs, whichever
                    // runs first.
                    if (dataRepository.isCallCountFirstTime()) {
                        AppLogger.d(TAG, "Setting call logs for the first time as read");
                        dataRepository.setCallCountFirstTime(false);
                    }
                    // Every completed refresh ends by marking all stored call logs as read.
                    clearAllFromDb();
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteCallLogsFromDb: " + e);
        }
    }

    /**
     * Inserts crm contact lookup details into the db.
     *
     * @param crmContactLookup - crmContactLookup Object.
     */
    private void insertAllCrmContactsToDb(CrmContactLookup crmContactLookup) {
        AppLogger.d(TAG, "In insertAllCrmContactsToDb");
        // Inserts the chosen CRM match on an AsyncTask; it runs next to updateCrmCallLogDb, so
        // neither waits for the other.
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        dataRepository.insertAllCrmContacts(crmContactLookup);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting crm contacts to db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllCrmContactsToDb: " + e);
        }
    }

    /**
     * Process the call logs and fill them in the call log table
     *
     * @param callLogs - call logs data
     */
    private void processCallLogs(final CallLogsModel callLogs) {
        // Turns the server response into CallLog rows on a background thread, handling the missed,
        // received and placed groups in that order.
        try {
            AppLogger.d(TAG, "Processing  call logs");
            new Thread(new Runnable() {
                public void run() {
                    if (callLogs != null) {
                        // A group is skipped when its entry list is null; the group object itself
                        // is used without a null check.
                        if (callLogs.getMissed().getCallLogsEntry() != null) {
                            for (CallLogsEntry missed : callLogs.getMissed().getCallLogsEntry()) {
                                CallLog callLog = new CallLog();
                                // The directory is searched with a "%" followed by the
                                // last-six-digit form of the entry's number; the result is used
                                // only to supply a user id and a fallback name.
                                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(missed.getPhoneNumber()));
                                callLog.setName(missed.getName());
                                callLog.setId(missed.getCallLogId());
                                // id and callId both take the server's call log id, so the
                                // duplicate check in insertAllCallLogsToDb and the lastEntryId
                                // comparison use the same value.
                                callLog.setCallId(missed.getCallLogId());
                                callLog.setNumber(missed.getPhoneNumber());
                                // getDateTimeMsCL turns the server's time value into the Date
                                // stored on the row.
                                Date dateTimeString = getDateTimeMsCL(missed.getTime());
                                callLog.setTime(dateTimeString);
                                // The stored type is lower case ("missed", "received", "placed");
                                // isIncoming compares it ignoring case.
                                callLog.setType("Missed".toLowerCase());
                                callLog.setNotify(0);
                                if (callDirectory != null) {
                                    // A directory user id is copied only when it is non-empty, and
                                    // idType "userId" is set together with it.
                                    if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                                        callLog.setUserId(callDirectory.getUserId());
                                        callLog.setIdType("userId");
                                    }
                                    // A directory name replaces the server name only when the
                                    // server name is a placeholder, empty or equal to the number,
                                    // so any real server name is kept.
                                    if (missed.getName().equalsIgnoreCase("Unavailable") || missed.getName().equalsIgnoreCase("Anonymous") || missed.getName().equalsIgnoreCase("private number") || missed.getName().isEmpty() || missed.getPhoneNumber().equals(missed.getName())) { //contact name not found
                                        if (callDirectory.getName() != null && !callDirectory.getName().isEmpty()) {
                                            callLog.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                // Each row is handed off as soon as it is built;
                                // insertAllCallLogsToDb starts its own thread per row.
                                insertAllCallLogsToDb(callLog);
                            }
                        }
                        if (callLogs.getReceived().getCallLogsEntry() != null) {
                            for (CallLogsEntry received : callLogs.getReceived().getCallLogsEntry()) {
                                CallLog callLog = new CallLog();
                                // Same lookup and field mapping as the missed group, with type
                                // "received".
                                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(received.getPhoneNumber()));
                                callLog.setName(received.getName());
                                callLog.setId(received.getCallLogId());
                                callLog.setCallId(received.getCallLogId());
                                callLog.setNumber(received.getPhoneNumber());
                                Date dateTimeString = getDateTimeMsCL(received.getTime());
                                callLog.setTime(dateTimeString);
                                // "Received".toLowerCase() gives "received".
                                callLog.setType("Received".toLowerCase());
                                callLog.setNotify(0);
                                if (callDirectory != null) {
                                    if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                                        callLog.setUserId(callDirectory.getUserId());
                                        callLog.setIdType("userId");
                                    }
                                    if (received.getName().equalsIgnoreCase("Unavailable") || received.getName().equalsIgnoreCase("Anonymous") || received.getName().equalsIgnoreCase("private number") || received.getName().isEmpty() || received.getPhoneNumber().equals(received.getName())) { //contact name not found
                                        if (callDirectory.getName() != null && !callDirectory.getName().isEmpty()) {
                                            callLog.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                insertAllCallLogsToDb(callLog);
                            }
                        }
                        // When placed entries exist, the last placed entry sets lastEntryId before
                        // any placed row is handed off.
                        if (callLogs.getPlaced().getCallLogsEntry() != null) {
                            //Getting last entry Id of request made
                            int lastCallLogEntry = callLogs.getPlaced().getCallLogsEntry().size() - 1;
                            // The last element is at index size minus one; with placed ids a, b,
                            // c, size 3 gives index 2 and lastEntryId "c".
                            lastEntryId = callLogs.getPlaced().getCallLogsEntry().get(lastCallLogEntry).getCallLogId();
                            AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                            for (CallLogsEntry placed : callLogs.getPlaced().getCallLogsEntry()) {
                                CallLog callLog = new CallLog();
                                // Same lookup and field mapping as the other groups, with type
                                // "placed".
                                CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(placed.getPhoneNumber()));
                                callLog.setName(placed.getName());
                                callLog.setId(placed.getCallLogId());
                                callLog.setCallId(placed.getCallLogId());
                                callLog.setNumber(placed.getPhoneNumber());
                                Date dateTimeString = getDateTimeMsCL(placed.getTime());
                                callLog.setTime(dateTimeString);
                                callLog.setType("Placed".toLowerCase());
                                callLog.setNotify(0);
                                if (callDirectory != null) {
                                    if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                                        callLog.setUserId(callDirectory.getUserId());
                                        callLog.setIdType("userId");
                                    }
                                    if (placed.getName().equalsIgnoreCase("Unavailable") || placed.getName().equalsIgnoreCase("Anonymous") || placed.getName().equalsIgnoreCase("private number") || placed.getName().isEmpty() || placed.getPhoneNumber().equals(placed.getName())) { //contact name not found
                                        if (callDirectory.getName() != null && !callDirectory.getName().isEmpty()) {
                                            callLog.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                insertAllCallLogsToDb(callLog);
                            }
                        } else { //if there are no placed entries
                            // With no placed entries, the last received entry is used, and failing
                            // that the last missed entry.
                            if (callLogs.getReceived().getCallLogsEntry() != null) {
                                //Getting last entry Id of request made
                                int lastCallLogEntry = callLogs.getReceived().getCallLogsEntry().size() - 1;
                                lastEntryId = callLogs.getReceived().getCallLogsEntry().get(lastCallLogEntry).getCallLogId();
                                AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                            } else { //if there are no received entries
                                if (callLogs.getMissed().getCallLogsEntry() != null) {
                                    //Getting last entry Id of request made
                                    int lastCallLogEntry = callLogs.getMissed().getCallLogsEntry().size() - 1;
                                    lastEntryId = callLogs.getMissed().getCallLogsEntry().get(lastCallLogEntry).getCallLogId();
                                    AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                                }
                            }
                        }
                        // On the very first load, every fetched log is marked read and the flag is
                        // cleared, so older history does not show up as new.
                        if (dataRepository.isCallCountFirstTime()) {
                            AppLogger.d(TAG, "Setting call logs for the first time as read");
                            clearAllFromDb();
                            dataRepository.setCallCountFirstTime(false);
                        }
                    }

                }
            }).start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in processCallLogs: " + e);
        }
    }

    /**
     * Makes crm search request if no result from crm contact lookup db.
     */
    private void crmContactLookupRequest(String replacedNumber, String searchedNumber, String callId) {
        // replacedNumber is the full number stored with a match; searchedNumber is what is
        // searched, and it shrinks to trailing digits on retries.
        try {
            String modifiedSearchNumber = searchedNumber;
            AppLogger.d(TAG, "crmContactLookupRequest: searchedNumber: " + replacedNumber);
            // Searching needs a CRM session, and "Unavailable" is never searched.
            if (!dataRepository.isCrmLoggedIn())
                return;
            if (searchedNumber.equalsIgnoreCase("Unavailable"))
                return;
            //Extracting the number part from sip uri search strings
            if (searchedNumber.contains("sip:")) {
                // SIP URIs for restricted callers or voicemail are not searched.
                if (searchedNumber.contains("sip:Restricted") || searchedNumber.contains("sip:voicemail")) {
                    return;
                } else {
                    // The user part is taken between the first ":" and the following "@";
                    // "sip:+15551234567@host" gives "+15551234567", which is then normalized.
                    modifiedSearchNumber = StringUtils.substringBetween(searchedNumber, ":", "@");
                    modifiedSearchNumber = replaceUnwantedCharacters(modifiedSearchNumber);
                    // StringUtils.substringBetween returns null when either marker is missing, so
                    // null and empty both end the lookup here.
                    if (modifiedSearchNumber == null || modifiedSearchNumber.isEmpty()) {
                        return;
                    }
                    // For SIP input, the extracted number also becomes the stored number, so the
                    // first search compares equal to it.
                    replacedNumber = modifiedSearchNumber;
                }
            }
            AppLogger.d(TAG, "crmContactLookupRequest: modifiedSearchNumber: " + modifiedSearchNumber);

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                boolean isMultipleSearchRecords = false;
                String searchString = "";
                String findNumber = modifiedSearchNumber;
                // A retry searches with a leading "*" wildcard: with stored "15551234567" and
                // searched "51234567", findNumber is "*51234567", while a first search uses the
                // number as it is.
                if (!modifiedSearchNumber.equals(replacedNumber)) {
                    findNumber = "*" + modifiedSearchNumber;
                }
                // The search string starts "FIND {number} IN Phone FIELDS RETURNING " and then
                // lists the object types to search.
                searchString += "FIND {" + findNumber + "} " + "IN Phone FIELDS RETURNING ";
                // Contacts alone give "Contact(...) , Account (...)"; leads alone give only
                // "Lead(...)"; both give Contact, Lead and Account joined by " , ".
                if (dataRepository.isIncludeContacts()) {
                    searchString += "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
                    isMultipleSearchRecords = true;
                }
                if (dataRepository.isIncludeLeads()) {
                    if (isMultipleSearchRecords)
                        searchString += " , ";
                    searchString += "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";
                    isMultipleSearchRecords = true;
                }
                // Account is added under the contacts setting, not a separate one, and
                // isMultipleSearchRecords only decides whether a " , " separator goes in front.
                if (dataRepository.isIncludeContacts()) {
                    if (isMultipleSearchRecords)
                        searchString += " , ";
                    searchString += "Account (Id, Name, Phone)";
                }

                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                {
                    // The soap-prefixed names are written as literal tag names, and their prefixes
                    // are declared through plain xmlns attributes on the envelope.
                    serializer.startTag("", "soap:Envelope");
                    serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                    serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                    serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                    {
                        serializer.startTag("", "soap:Header");
                        {
                            serializer.startTag("", "SessionHeader");
                            serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                            {
                                serializer.startTag("", "sessionId");
                                // The session id saved at CRM login goes into the SOAP
                                // SessionHeader; the CRM request carries no Basic auth header.
                                serializer.text(dataRepository.getCrmLoginSessionId());
                                serializer.endTag("", "sessionId");
                            }
                            serializer.endTag("", "SessionHeader");
                        }
                        serializer.endTag("", "soap:Header");

                        serializer.startTag("", "soap:Body");
                        {
                            serializer.startTag("", "search");
                            serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                            {
                                serializer.startTag("", "searchString");
                                serializer.text(searchString);
                                serializer.endTag("", "searchString");
                            }
                            serializer.endTag("", "search");
                        }
                        serializer.endTag("", "soap:Body");
                    }
                    serializer.endTag("", "soap:Envelope");
                }
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in crmContactLookupRequest input: " + e);
            }

            // The SOAP body is posted to the stored CRM server address, with a text/xml content
            // type and a SOAPAction header whose value is two quote characters.
            String serverAddress = dataRepository.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER CRM Contact Lookup Request: " + serverAddress);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", serverAddress);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(requestBody)
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            // Final copies let the callback see the stored number after the SIP branch may have
            // reassigned it, and see the searched number after extraction.
            final String finalReplacedNumber = replacedNumber;
            final String finalSearchedNumber = modifiedSearchNumber;
            dataRepository.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMSearchModel crmSearchModel) {
                    view.hideLoadingIndicator();
                    // Any non-empty result list goes to manageCrmSearchData, which decides which
                    // record to use.
                    if (crmSearchModel.getResult().getSearchRecordss() != null && crmSearchModel.getResult().getSearchRecordss().size() > 0) {
                        AppLogger.d(TAG, "CRM look up response size: " + crmSearchModel.getResult().getSearchRecordss().size());
                        manageCrmSearchData(crmSearchModel.getResult().getSearchRecordss(), finalReplacedNumber, finalSearchedNumber, callId);
                    } else {
                        // no result: retry with fewer trailing digits
                        if (finalSearchedNumber.length() > 8) {
                            // An empty result retries with fewer digits: an 11-digit number is
                            // searched as is, then by its last 8 digits, then by its last 7, and
                            // the chain ends there, so each entry gets at most three searches.
                            crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalSearchedNumber, 8), callId);
                        } else {
                            if (finalSearchedNumber.length() > 7) {
                                crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalSearchedNumber, 7), callId);
                            } else {
                                // When no retry is left, the entry still goes through the
                                // last-entry check so that cleanup can run.
                                checkIfLastEntry(callId, lastEntryId);
                            }
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    // Network errors end this entry's chain at the last-entry check without
                    // showing anything to the user.
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM Contact Lookup Request onError.");
                    checkIfLastEntry(callId, lastEntryId);
                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM Contact Lookup Request onErrorCrm: " + apiError.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
                    // The last-entry check runs before the alert, so the cleanup chain is not held
                    // up by the fault shown to the user.
                    checkIfLastEntry(callId, lastEntryId);
                    // An expired-password fault code gets its own alert; any other fault shows its
                    // fault string.
                    if (apiError.getFaultcode().equals("sf:INVALID_OPERATION_WITH_EXPIRED_PASSWORD"))
                        view.showCrmPasswordExpiryAlert(apiError);
                    else
                        view.showError(apiError.getFaultstring());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmContactLookupRequest:" + e);
        }
    }

    /**
     * Chooses which CRM record to store: a single result is used directly, several results from an
     * untruncated search use the first, and several results from a 7- or 8-digit retry are
     * narrowed by findMatch.
     */
    @Override
    public void manageCrmSearchData(List<searchRecords> tempSearchRecordsList, String replacedNumber, String searchedNumber, String callId) {
        try {
            if (tempSearchRecordsList.size() == 1) { //searchRecordss.size() == 1
                //need to add this crm search in db
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(tempSearchRecordsList.get(0).getCrmId());
                crmContactLookup.setCrmId(tempSearchRecordsList.get(0).getCrmId());
                if (tempSearchRecordsList.get(0).getName() != null) {
                    crmContactLookup.setName(tempSearchRecordsList.get(0).getName());
                } else {
                    // Records without a Name field, such as contacts and leads, get "FirstName
                    // LastName" joined by one space.
                    crmContactLookup.setName(tempSearchRecordsList.get(0).getFirstName() + " " + tempSearchRecordsList.get(0).getLastName());
                }
                // The full stored number is saved, not the shortened search term, so later local
                // lookups by its last digits can find this row.
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(tempSearchRecordsList.get(0).getType());
                if (tempSearchRecordsList.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(tempSearchRecordsList.get(0).getAccountId());
                }
                // The lookup row insert and the call log name update run as separate background
                // tasks.
                insertAllCrmContactsToDb(crmContactLookup);

                //adding crmName into call log db
                updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

                AppLogger.d(TAG, "toCrmDb searchRecordss.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);
            } else {//if searchRecordss.size() > 1 //checking searched number and call log number length
                int searchedNumberLength = searchedNumber.length();
                int replacedNumberLength = replacedNumber.length();

                // Equal lengths mean this was the first, untruncated search, so the first of
                // several records is accepted without narrowing.
                if (searchedNumberLength == replacedNumberLength) {
                    //need to add this crm search in db
                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(tempSearchRecordsList.get(0).getCrmId());
                    crmContactLookup.setCrmId(tempSearchRecordsList.get(0).getCrmId());
                    if (tempSearchRecordsList.get(0).getName() != null) {
                        crmContactLookup.setName(tempSearchRecordsList.get(0).getName());
                    } else {
                        crmContactLookup.setName(tempSearchRecordsList.get(0).getFirstName() + " " + tempSearchRecordsList.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(tempSearchRecordsList.get(0).getType());
                    if (tempSearchRecordsList.get(0).getAccountId() != null) {
                        crmContactLookup.setAccountId(tempSearchRecordsList.get(0).getAccountId());
                    }

                    insertAllCrmContactsToDb(crmContactLookup);

                    //adding crmName into call log db
                    updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

                    AppLogger.d(TAG, "toCrmDb searchedNumberLength == replacedNumberLength: " + crmContactLookup.getName() + " " + replacedNumber);


                } else {//searched number is 8 digits long
                    // After an 8-digit search, findMatch starts by comparing 9 trailing digits;
                    // after a 7-digit search it starts at 8. Both allow three more steps, so the
                    // number of digits tried is 9 to 12 or 8 to 11.
                    if (searchedNumberLength == 8) {
                        findMatch(tempSearchRecordsList, replacedNumber, 9, 11, callId);
                    }//searched number is 7 digits long
                    else if (searchedNumberLength == 7) {
                        findMatch(tempSearchRecordsList, replacedNumber, 8, 10, callId);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageCrmSearchData: " + e);
        }

    }

    /**
     * Returns "Call to" for placed calls, compared ignoring case, and "Call from" for every other
     * type; for example, "placed" gives "Call to" and "missed" gives "Call from".
     */
    @Override
    public String isIncoming(CallLog calllogs) {
        AppLogger.d(TAG, "Call type: " + calllogs.getType());
        return calllogs.getType().equalsIgnoreCase("Placed") ? "Call to" : "Call from";
    }

    /**
     * Creates a CRM Task record for this call through a SOAP create; the call log must already
     * have a CRM id, which updateCrmCallLogDb sets.
     */
    @Override
    public void addCrmCallLogRequest(CallLog callLog, String description, boolean callStatus) {
        try {
            view.showLoadingIndicator();

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                String crmLoginSessionId = dataRepository.getCrmLoginSessionId();
                String crmId = callLog.getCrmId();
                // callStatus true gives Status "Completed", and false gives "In Progress".
                String activityStatus = callStatus ? "Completed" : "In Progress";
                // ActivityDate is today, formatted with AppConstants.sdfServerDate.
                String activityDate = AppConstants.sdfServerDate.format(new Date());

                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                {
                    serializer.startTag("", "soap:Envelope");
                    serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                    serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                    serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                    {
                        serializer.startTag("", "soap:Header");
                        {
                            serializer.startTag("", "SessionHeader");
                            serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                            {
                                serializer.startTag("", "sessionId");
                                serializer.text(crmLoginSessionId);
                                serializer.endTag("", "sessionId");
                            }
                            serializer.endTag("", "SessionHeader");
                        }
                        serializer.endTag("", "soap:Header");

                        serializer.startTag("", "soap:Body");
                        {
                            serializer.startTag("", "create");
                            serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                            {
                                serializer.startTag("", "sObjects");
                                {
                                    serializer.startTag("", "type");
                                    serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                                    serializer.text("Task");
                                    serializer.endTag("", "type");

                                    // Id is sent with xsi:nil set to true, so the create request
                                    // carries no id for the new record.
                                    serializer.startTag("", "Id");
                                    serializer.attribute("", "xsi:nil", "true");
                                    serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                                    serializer.endTag("", "Id");

                                    serializer.startTag("", "Subject");
                                    // The empty xmlns attribute puts Subject and the fields after
                                    // it in no namespace.
                                    serializer.attribute("", "xmlns", "");
                                    serializer.text("Call");
                                    serializer.endTag("", "Subject");

                                    // The stored contact type decides the links: Account sets only
                                    // WhatId, Contact sets WhoId to the contact and WhatId to its
                                    // stored account id, and any other type, such as Lead, sets
                                    // only WhoId.
                                    String contactType = dataRepository.getContactTypeFromCrmIdDb(crmId);
                                    if (contactType.equals("Account")) {
                                        serializer.startTag("", "WhatId");
                                        serializer.attribute("", "xmlns", "");
                                        serializer.text(crmId);
                                        serializer.endTag("", "WhatId");
                                    } else if (contactType.equals("Contact")) {
                                        // The account id comes from the local lookup row, which
                                        // holds it only if the search record had an AccountId.
                                        String accountId = dataRepository.getAccountIdFromCrmIdDb(crmId);
                                        serializer.startTag("", "WhoId");
                                        serializer.attribute("", "xmlns", "");
                                        serializer.text(crmId);
                                        serializer.endTag("", "WhoId");

                                        serializer.startTag("", "WhatId");
                                        serializer.attribute("", "xmlns", "");
                                        serializer.text(accountId);
                                        serializer.endTag("", "WhatId");
                                    } else {
                                        serializer.startTag("", "WhoId");
                                        serializer.attribute("", "xmlns", "");
                                        serializer.text(crmId);
                                        serializer.endTag("", "WhoId");
                                    }

                                    serializer.startTag("", "Description");
                                    serializer.attribute("", "xmlns", "");
                                    serializer.text(description);
                                    serializer.endTag("", "Description");

                                    serializer.startTag("", "Status");
                                    serializer.attribute("", "xmlns", "");
                                    serializer.text(activityStatus);
                                    serializer.endTag("", "Status");

                                    serializer.startTag("", "ActivityDate");
                                    serializer.attribute("", "xmlns", "");
                                    serializer.text(activityDate);
                                    serializer.endTag("", "ActivityDate");
                                }
                                serializer.endTag("", "sObjects");
                            }
                            serializer.endTag("", "create");
                        }
                        serializer.endTag("", "soap:Body");
                    }
                    serializer.endTag("", "soap:Envelope");
                }
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in crmCallLogRequest String writer: " + e);
            }

            // Sent to the same CRM address and with the same headers as the search request, but
            // with a create body.
            String serverAddress = dataRepository.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER Crm Call Log Request: " + serverAddress);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", serverAddress);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(requestBody)
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.crmCallLogRequest(requestPattern, new ResponseCallback<CRMCallLogModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMCallLogModel crmCallLogModel) {
                    view.hideLoadingIndicator();
                    // A successful create changes nothing locally; it is only logged.
                    AppLogger.d(TAG, "Call log added to crm.");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM CallLog Request onError: " + requestInfo.getResponseCode());
                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM CallLog Request onErrorCrm: " + apiError.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
                    // A CRM fault is shown through showMessage; a plain network error is only
                    // logged.
                    view.showMessage(apiError.getFaultstring());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addCallLogToCrmRequest: " + e);
        }
    }

    /**
     * Updated call log db with crm name acquired from cloud search.
     *
     * @param crmName - crm Name of contact.
     * @param crmId   - crm Id of contact
     */
    private void updateCrmCallLogDb(String crmName, String crmId, String callId) {
        // Writes the CRM name and id onto the call log row in the background, then runs the
        // last-entry check on the main thread, after the write has been attempted.
        try {
            AppLogger.d(TAG, "In updateCrmCallLogDb, Name:" + crmName + " callId: " + callId);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        dataRepository.updateCrmCallLogDb(crmName, crmId, callId);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while updating crm call logs to db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // This is where successful CRM matches rejoin the completion tracking.
                    checkIfLastEntry(callId, lastEntryId);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateCrmCallLogDb: " + e);
        }
    }

    /**
     * Finds the search record whose phone numbers end with the trailing digits of the call log number.
     *
     * @param searchRecordsList  - search records received from crm server.
     * @param replacedNumber     - trimmed call log contact number.
     * @param currentNumberCount - number of trailing digits to compare.
     * @param maxNumberCount     - upper limit for the number of trailing digits to compare.
     * @param callId             - unique id of calllog.
     */
    private void findMatch(List<searchRecords> searchRecordsList, String replacedNumber, int currentNumberCount, int maxNumberCount, String callId) {
        // Narrows several CRM records to the ones whose mobile or main phone ends with the last i
        // digits of the stored number, and widens i by one digit on each recursive call.
        try {
            int i = currentNumberCount;
            int max = maxNumberCount;
            List<searchRecords> tempSearchRecordList = new ArrayList<>();
            for (searchRecords searchRecords : searchRecordsList) {
                // The mobile phone is checked first, then the main phone; a record is kept when
                // either one ends with the trailing digits, and null phone fields are skipped.
                if ((searchRecords.getMobilePhone() != null && searchRecords.getMobilePhone().endsWith(getLastDigits(replacedNumber, i)))
                        || (searchRecords.getPhone() != null && searchRecords.getPhone().endsWith(getLastDigits(replacedNumber, i)))) {
                    tempSearchRecordList.add(searchRecords);
                }
            }

            // When nothing matches at this length, the first record of the full unfiltered list is
            // used, even on a deeper call where the shorter length had matches.
            if (tempSearchRecordList.size() == 0) {
                //need to add this crm search in db
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordsList.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordsList.get(0).getCrmId());
                if (searchRecordsList.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordsList.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordsList.get(0).getFirstName() + " " + searchRecordsList.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordsList.get(0).getType());
                if (searchRecordsList.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(searchRecordsList.get(0).getAccountId());
                }

                insertAllCrmContactsToDb(crmContactLookup);

                //adding crmName into call log db
                updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 0: " + crmContactLookup.getName() + " " + replacedNumber);
            } else if (tempSearchRecordList.size() == 1) {
                //need to add this crm search in db
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                if (tempSearchRecordList.get(0).getName() != null) {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                } else {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                if (tempSearchRecordList.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookup);

                //adding crmName into call log db
                updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);
                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);
            } else if (tempSearchRecordList.size() > 1) {
                // Several matches recurse while i <= max; starting at 9 with max 11, calls go 9,
                // 10, 11, 12, and at 12 the first remaining match is used.
                if (i <= max) {
                    findMatch(searchRecordsList, replacedNumber, i + 1, max, callId);
                } else {
                    //need to add this crm search in db
                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                    crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                    if (tempSearchRecordList.get(0).getName() != null) {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                    } else {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                    if (tempSearchRecordList.get(0).getAccountId() != null) {
                        crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());
                    }
                    insertAllCrmContactsToDb(crmContactLookup);

                    //adding crmName into call log db
                    updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId);

                    AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + " i > max tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in findMatch: " + e);
        }
    }

    /**
     * lastEntryId arrives as the field value read by the caller at the time of the call, not read
     * again inside this method.
     */
    private void checkIfLastEntry(String callId, String lastEntryId) {
        try {
            //Going to delete older logs only when its last callId entry is reached
            if (callId.equals(lastEntryId)) {
                AppLogger.d(TAG, "LastEntryId reached. Fetching Db");
                deleteOldCallLogsFromDb();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkIfLastEntry: " + e);
        }
    }
}
