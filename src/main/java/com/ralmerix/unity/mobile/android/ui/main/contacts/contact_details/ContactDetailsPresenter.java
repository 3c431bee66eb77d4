/*
 * Presenter for a contact details screen that loads one directory entry from the local database,
 * shows it, and then looks up that user's live call and presence state. A database lookup runs on
 * a background task and, if the entry has a user id, starts a chain: a remote query for the user's
 * active calls, then an instant-message status query, then a single view update. The two boolean
 * fields carry the result of the first step into the last, so the call check must finish before
 * the status request starts. Each callback path of the call check starts the status request. The
 * same object also handles favourites, CRM favourites, placing and transferring calls through Xsi
 * action URLs with basic auth, instant-message login and logout with push-token registration,
 * event subscriptions, personal directory entries and CRM call-log tasks.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Xml;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.callback.CallBackModel;
import com.ralmerix.unity.mobile.android.data.model.callthrough.CallThroughModel;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmcalllog.CRMCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusData;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.FcmUtilities;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class ContactDetailsPresenter extends BasePresenterImpl implements ContactDetailsContract.Presenter {

    /**
     * Log tag passed to every AppLogger call in this presenter.
     */
    private String TAG = "ContactDetailsPresenter";
    /**
     * Screen this presenter drives; each network callback below reports back through it, both to
     * toggle the loading indicator and to show results or errors.
     */
    private final ContactDetailsContract.View view;
    /**
     * Kept here as well as in the base class, because the anonymous tasks and callbacks below call
     * the repository for database and network work.
     */
    private final DataRepository dataRepository;
    private String  userID =  "";
    /**
     * Whether the contact shown has an active call. checkBroadWorksCallRequest resets it to false
     * and sets it to true only when the first returned call has an id; setStatus reads it when the
     * presence result arrives.
     */
    private boolean isBWCallExistForUser = false;
    /**
     * Online flag from the most recent status entry handled by updateImStatusData. It stays false
     * until a status reply with data arrives, so error paths report the user as offline.
     */
    private boolean isIMOnline = false;

    /**
     * The repository is handed to the base presenter and also kept in this class; the view is
     * fixed for the presenter's lifetime.
     */
    public ContactDetailsPresenter(DataRepository dataRepository, ContactDetailsContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Starts the status chain for one user: active-call check first, then presence lookup, then
     * one setUserImStatus call on the view. Any exception thrown while building the first request
     * is logged and dropped.
     */
    @Override
    public void getStatusFromUserId(String userId) {

        try {

            AppLogger.d(TAG, "userId: " + userId);

            checkBroadWorksCallRequest(userId);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getStatusFromUserId: " + e);
        }
    }

    /**
     * Writes the favourite flag for a directory entry on a background thread, off the UI thread.
     * Nothing is reported back to the view, because onPostExecute only calls super. The anonymous
     * AsyncTask holds an implicit reference to this presenter, which is what the StaticFieldLeak
     * lint suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void updateFavoriteDirectoriesInDb(String id, int isFavorite) {

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    dataRepository.updateFavoriteDirectoriesInDb(id, isFavorite);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateFavoriteDirectoriesInDb: " + e);
        }
    }

    /**
     * Same background write as updateFavoriteDirectoriesInDb, but keyed by user id through a
     * separate repository method. The view gets no callback when it ends.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void updateFavoriteDirectoriesforUserIdInDb(String userId, int isFavorite) {

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    dataRepository.updateFavoriteDirectoriesforUserIdInDb(userId, isFavorite);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateFavoriteDirectoriesforUserIdInDb: " + e);
        }
    }

    /**
     * Loads a directory entry in the background and finishes on the main thread. If the entry is
     * found, it is handed to the view, the toolbar title is set, and the status chain starts when
     * the entry has a user id. If nothing is found, the screen is closed.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getDirectoryfromDb(String uniqueId, boolean isUserDirectory) {

        try {
            new AsyncTask<Void, Void, Directories>() {

                @Override
                protected Directories doInBackground(Void... voids) {

                    // isUserDirectory chooses which repository lookup interprets uniqueId; the two
                    // lookups take different keys for the same Directories table.
                    if (isUserDirectory) {
                        return dataRepository.getUserDetailsFromDirectoriesDb(uniqueId);
                    } else {
                        return dataRepository.getUserDetailsFromIdDirectoriesDb(uniqueId);
                    }

                }

                @Override
                protected void onPostExecute(Directories directories) {
                    super.onPostExecute(directories);

                    // A null result means the id matched no row; the view is finished instead of
                    // shown empty.
                    if (directories != null) {

                        view.setDirectory(directories);
                        setToolbarTitle(directories);

                        // Only entries with a non-empty user id can be queried for calls and
                        // presence; for others the status row is never set.
                        if ((directories.getUserId()!=null) && (!directories.getUserId().isEmpty())) {
                            getStatusFromUserId(directories.getUserId());
                        }

                    } else {
                        view.finish();
                    }

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getDirectoryfromDb: " + e);
        }
    }

    /**
     * Exposes the base presenter's isBwCallExists to the view through the contract interface.
     */
    @Override
    public boolean isBwCallExist() {
        return isBwCallExists();
    }

    /**
     * Marks a CRM contact as a favourite by copying it into local storage, but only if its CRM id
     * is not already stored; otherwise the call does nothing. The existence check runs on the
     * caller's thread. After it, the copy and inserts run on background tasks.
     */
    @Override
    public void manageCrmFavorite(Directories directories, boolean isToDirectory) {

        try {

            // Synchronous database read on whichever thread called this method.
            boolean isExists = dataRepository.isCrmIdExistsinDb(directories.getCrmId());
            AppLogger.d(TAG, "isCrmIdExists in db: " + isExists);

            if (!isExists) {

                // Null fields are skipped, so the new CrmDirectories keeps its default value for
                // any field the source lacks. The favourite flag is always set to 1.
                CrmDirectories crmDirectory = new CrmDirectories();

                crmDirectory.setFavourite(1);

                if (directories.getType() != null) {
                    crmDirectory.setType(directories.getType());
                }

                if (directories.getAccountId() != null) {
                    crmDirectory.setAccountId(directories.getAccountId());
                }

                if (directories.getCrmId() != null) {
                    // The CRM id becomes both the row id and the crmId of the stored record.
                    crmDirectory.setId(directories.getCrmId());
                    crmDirectory.setCrmId(directories.getCrmId());
                }

                if (directories.getDepartment() != null) {
                    crmDirectory.setDepartment(directories.getDepartment());
                }

                if (directories.getFirstName() != null) {
                    crmDirectory.setFirstName(directories.getFirstName());
                }

                if (directories.getLastName() != null) {
                    crmDirectory.setLastName(directories.getLastName());
                }

                if (directories.getName() != null) {
                    crmDirectory.setName(directories.getName());
                }

                if (directories.getFullNumber() != null) {
                    crmDirectory.setFullNumber(directories.getFullNumber());
                }

                if (directories.getFullNumber_c() != null) {
                    crmDirectory.setFullNumber_c(directories.getFullNumber_c());
                }

                if (directories.getMobile() != null) {
                    crmDirectory.setMobile(directories.getMobile());
                }

                if (directories.getMobile_c() != null) {
                    crmDirectory.setMobile_c(directories.getMobile_c());
                }

                if (directories.getEmail() != null) {
                    crmDirectory.setEmail(directories.getEmail());
                }

                // With isToDirectory true, the record is stored as a CRM directory first, and the
                // lookup rows are added after that insert finishes. With false, only the lookup
                // rows are written.
                if (isToDirectory) {
                    insertAllCrmDirectoriesToDb(crmDirectory);
                } else {
                    insertAllCrmContactLookupsToDb(crmDirectory);

                }

            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageCrmFavorite: " + e);
        }

    }

    /**
     * Inserts one CRM directory record in the background, then chains the contact-lookup insert
     * from onPostExecute. The lookup rows are written only after this insert has returned.
     */
    @SuppressLint("StaticFieldLeak")
    private void insertAllCrmDirectoriesToDb(CrmDirectories crmDirectories) {

        AppLogger.d(TAG, "Inserting CRM directory to db");
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // An insert failure is only logged; onPostExecute still runs, so the lookup
                    // rows are attempted even when the directory row was not stored.
                    try {

                        dataRepository.insertAllCrmDirectoriesToDb(crmDirectories);

                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting crm directory to db: " + e);
                    }

                    return null;

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Runs on the main thread after the background insert, and starts a second
                    // background task.
                    insertAllCrmContactLookupsToDb(crmDirectories);

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllCrmDirectoriesToDb: " + e);
        }

    }

    /**
     * Builds a phone-number lookup entry from a CRM record and stores it once per usable number.
     * The record's full number and mobile number are each inserted separately, and only if that
     * number is not already in the lookup table.
     */
    @SuppressLint("StaticFieldLeak")
    private void insertAllCrmContactLookupsToDb(CrmDirectories crmDirectories) {

        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    try {

                        AppLogger.d(TAG, "Inserting CRM contact look up to db: " + crmDirectories.toString());

                        CrmContactLookup crmContactLookup = new CrmContactLookup();

                        crmContactLookup.setId(crmDirectories.getId());
                        crmContactLookup.setCrmId(crmDirectories.getCrmId());
                        crmContactLookup.setAccountId(crmDirectories.getAccountId());

                        crmContactLookup.setName(crmDirectories.getName());
                        // The lookup's type field is filled from the record's department, not from
                        // its type.
                        crmContactLookup.setType(crmDirectories.getDepartment());

                        // A null or empty full number is skipped. Example: full number "+15550100"
                        // with no mobile gives one lookup row for "+15550100".
                        if ((crmDirectories.getFullNumber_c() != null) && !crmDirectories.getFullNumber_c().isEmpty()) {

                            crmContactLookup.setNumber(crmDirectories.getFullNumber_c());

                            // Checks for an existing entry by number, so calling this twice for
                            // the same contact does not duplicate rows.
                            if (!dataRepository.isCrmNumberExistsinContactLookupDb(crmDirectories.getFullNumber_c())) {
                                dataRepository.insertAllCrmContacts(crmContactLookup);
                            }

                        }

                        // The same lookup object is reused with its number replaced by the mobile
                        // number, so id, name and account are identical for both rows.
                        if ((crmDirectories.getMobile_c() != null) && !crmDirectories.getMobile_c().isEmpty()) {

                            crmContactLookup.setNumber(crmDirectories.getMobile_c());

                            if (!dataRepository.isCrmNumberExistsinContactLookupDb(crmDirectories.getMobile_c())) {
                                dataRepository.insertAllCrmContacts(crmContactLookup);
                            }

                        }

                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting CRM contact look up to db: " + e);
                    }

                    return null;

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllCrmContactLookupsToDb: " + e);
        }

    }

    /**
     * True when a CRM record with this id is already stored locally, which is how the favourite
     * state is read. The query runs on the caller's thread.
     */
    @Override
    public boolean isFavoriteCrm(String crmId) {
        return dataRepository.isCrmIdExistsinDb(crmId);
    }

    /**
     * Removes the stored CRM record synchronously on the caller's thread; this is the reverse of
     * manageCrmFavorite.
     */
    @Override
    public void deleteCrmDirectory(String crmId) {
        dataRepository.deleteCrmDirectoryfromDb(crmId);
    }

    /**
     * Picks the toolbar text for a directory entry. Names matched by excludeUsers always use
     * getName. Otherwise the name is used if it is non-empty, and the first name is used as a
     * fallback.
     */
    private void setToolbarTitle(Directories directories) {

        if (directories != null) {

            try {

                String title;

                // Example: firstName "Ana", lastName "Ruiz", name "" and not excluded; the name is
                // empty, so the title becomes "Ana". The test string is built by concatenation, so
                // null parts become the text "null".
                if (excludeUsers(directories.getFirstName() + " " + directories.getLastName())) {
                    title = directories.getName();
                } else if( (directories.getName() != null) && (!directories.getName().isEmpty()) ) {
                    title = directories.getName();
                } else {
                    title = directories.getFirstName();
                }

                view.setToolBarTitle(title);

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in setToolbarTitle: " + e);
            }
        }

    }

    /**
     * The repository returns an int flag; only the value 1 counts as favourite, and any other
     * value gives false.
     */
    @Override
    public boolean isFavorite(String userID) {
        return dataRepository.isFavorite(userID) == 1;
    }

    /**
     * Same integer-to-boolean rule as isFavorite, through the user-id based repository lookup.
     */
    @Override
    public boolean isUserIdFavorite(String userID) {
        return dataRepository.isUserIdFavorite(userID) == 1;
    }

    /**
     * Delegates to the base presenter's toCallList to list the call choices for a user id.
     */
    @Override
    public List<String> checkCallOptions(String userID) {
        return toCallList(userID);
    }

    /**
     * Overload that builds the call choices from a full directory entry through
     * toCallListfromDirectories.
     */
    @Override
    public List<String> checkCallOptions(Directories directoryEntry) {
        return toCallListfromDirectories(directoryEntry);
    }

    /**
     * Routes an outgoing call. The type "transfercall" transfers the call identified by callId.
     * Any other type is dispatched by the selected service: a plain device call, or one of the
     * outgoing call modes. A service name matching neither branch does nothing.
     */
    @Override
    public void makeCall(String type, String number, String callId) {

        try {

            // The number passes through getValidatedNumber before any branch uses it, so transfers
            // and new calls see the same form.
            number = getValidatedNumber(number);

            if (type.equals("transfercall")) {

                callTransferRequest(number, callId);

            } else {

                // The selected service is compared by exact, case-sensitive string equality.
                if (dataRepository.getSelectedService().equals("Direct Mobility")) {

                    AppLogger.d(TAG, "Selected service: Direct Mobility");

                    view.androidCall(number);

                } else if (dataRepository.getSelectedService().equals("BroadWorks Anywhere")) {

                    AppLogger.d(TAG, "Selected service: " + dataRepository.getSelectedService() + "  Selected outgoing call type: " + dataRepository.getOutGoingCallType());

                    // Maps the stored outgoing-call-type label to an option number. A label
                    // matching no case leaves -1, and the second switch then does nothing. A null
                    // label makes the string switch throw, and the outer catch logs it.
                    int callOption = -1;

                    switch (dataRepository.getOutGoingCallType()) {

                        case "Use call through":
                            callOption = 0;
                            break;

                        case "Use call back":
                            callOption = 1;
                            break;

                        case "Use my mobile":
                            callOption = 2;
                            break;

                        case "Prompt for each call":
                            callOption = 3;
                            break;
                    }

                    switch (callOption) {

                        case 0:
                            // Call-through mode switches to call back when the view reports a
                            // native call in progress and the base presenter reports an active
                            // call. Otherwise it requests an access number.
                            if (view.isNativeCallPresent() && isBwCallExists()) {
                                callBackProcedure(number);
                            } else {
                                callThroughProcedure(number);
                            }
                            break;

                        case 1:
                            callBackProcedure(number);
                            break;

                        case 2:
                            view.androidCall(number);
                            break;

                        // Leaves the choice to the user. The view is told whether call-through is
                        // offered (server version of at least 18), along with the temporarily
                        // chosen type and the number.
                        case 3:
                            view.promptforEachCall(isShowCallThrough(), dataRepository.getTempOutGoingCallType(), number);
                            break;
                    }

                }

            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }

    }

    /**
     * Stores the per-call choice the user makes from the prompt, which makeCall passes to
     * promptforEachCall next time.
     */
    @Override
    public void setTempOutGoingCallType(String tempOutGoingServiceType) {
        dataRepository.setTempOutGoingCallType(tempOutGoingServiceType);
    }

    /**
     * Inverts the base excludeUsers test, so true means the name is not in the excluded set.
     */
    @Override
    public boolean excludedUsers(String name) {
        return !excludeUsers(name);
    }

    /**
     * Sends an instant-message logout to the IM server. The JSON payload is DES-encrypted into a
     * Bearer authorization header, and the same JSON is also sent as the plain body. When the
     * response code is 200, the stored push token is registered again through
     * sendRegistrationToServer.
     */
    @Override
    public void logOutRequest() {

        try {

            String url = UnityApplication.getImUrl();
            JSONObject input = new JSONObject();
            // A failing put only logs; the request is still sent with whatever fields were added
            // before the failure.
            try {
                input.put("request", "IMLOGOUTREQUEST");
                input.put("loginid", getUserId());
                input.put("secretkey", dataRepository.getFcmToken());
                input.put("group", dataRepository.getGroupOrEnterpriseName());
                input.put("timestamp", getTimeMillis());
                input.put("producttype", "AndroidPhone");
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in IM Logout Request: " + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER IM Logout Request: " + url);

            HashMap<String, String> headerMap = new HashMap<>();
            // The header is derived from the exact JSON sent in the body, including its timestamp,
            // so both are built from the same input object.
            String authHeader = "Bearer " + new DESCodec().desEncrypt(input.toString());
            headerMap.put("authorization", authHeader);

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), input.toString());

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setHeaderMap(headerMap)
                    .setParamsMap(pathMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.imLogOutRequest(apiRequest, new ResponseCallback<SuccessModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, SuccessModel responseDto) {
                    // A null response code is treated like a failure, and nothing further happens.
                    if ((responseDto.getResponsecode() != null) && (responseDto.getResponsecode() == 200)) {
                        AppLogger.d(TAG, "IM logout response code: " + responseDto.getResponsecode());

                        // Runs the full login path with the stored token, including its
                        // duplicate-request guard and subscription handling.
                        sendRegistrationToServer(dataRepository.getFcmToken());
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "IM logout onError: " + requestInfo.getResponseCode());
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in logOutRequest: " + e);
        }

    }

    /**
     * Fetches the current push token from Firebase Messaging asynchronously and registers it when
     * the task succeeds. A failed task is logged and nothing is sent.
     */
    @Override
    public void imLoginRequest() {

        try {

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            AppLogger.d(TAG, "getInstanceId failed: " + task.getException());
                            return;
                        }

                        String token = task.getResult();
                        sendRegistrationToServer(token);
                    });

            // These run right after the token request is queued, not after it completes.
            view.enableFcmAnalytics();
            FcmUtilities.enableFCM();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in imLoginRequest: " + e);
        }

    }

    /**
     * Registers a push token with the IM server. A repository flag guards against duplicates: it
     * is set before sending and cleared on every response path and on an exception, so a second
     * call while one is in flight is only logged. On code 200, the token is stored and the event
     * subscription is refreshed.
     */
    @Override
    public void sendRegistrationToServer(final String token) {
        try {

            // Example: two calls arrive back to back; the first sets the flag and sends, and the
            // second sees the flag and only logs until the first response clears it.
            if (!dataRepository.isImLoginRequestInProgress()) {
                dataRepository.setImLoginRequestInProgress(true);

                String url = UnityApplication.getImUrl();

                JSONObject input = new JSONObject();
                try {
                    input.put("request", "IMLOGINREQUEST");
                    input.put("loginid", getUserId());
                    input.put("secretkey", token);
                    input.put("group", dataRepository.getGroupOrEnterpriseName());
                    input.put("timestamp", getTimeMillis());
                    input.put("producttype", "AndroidPhone");
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in IM Login Request: " + e);
                }

                AppLogger.d(TAG, "CLIENT --> SERVER IM Login Request: " + url);

                HashMap<String, String> headerMap = new HashMap<>();
                String authHeader = "Bearer " + new DESCodec().desEncrypt(input.toString());
                headerMap.put("authorization", authHeader);

                HashMap<String, String> pathMap = new HashMap<>();
                pathMap.put("url", url);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), input.toString());

                RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                        .setHeaderMap(headerMap)
                        .setParamsMap(pathMap)
                        .setRequestBody(body)
                        .build();

                // This callback is built without the view, unlike the others in this presenter,
                // and overrides the no-data and no-network paths so that each clears the
                // in-progress flag.
                dataRepository.imLoginRequest(apiRequest, new ResponseCallback<SuccessModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, SuccessModel responseDto) {
                        // Cleared before the response code is checked, so a non-200 reply also
                        // allows a new attempt.
                        dataRepository.setImLoginRequestInProgress(false);

                        AppLogger.d(TAG, "Token response: " + requestInfo.getResponseBody());

                        if ((responseDto.getResponsecode() != null) && (responseDto.getResponsecode() == 200)) {
                            AppLogger.d(TAG, "" + responseDto.getResponsecode());
                            // The token is persisted only after the server accepts it.
                            // logOutRequest and the subscription URI then read this stored value.
                            dataRepository.setFcmToken(token);

                            // When the overridden flag is set, the old subscription delete and the
                            // new subscription create are both sent at once, without waiting for
                            // each other. Otherwise manageSubScription decides between create and
                            // update.
                            if (dataRepository.isOverridden()) {
                                deleteAdvanceCallSubscriptionRequest(dataRepository.getAdvanceCallSubscriptionId(), false);
                                advanceCallSubscriptionRequest();
                            } else {
                                manageSubScription();
                            }

                            dataRepository.setIsImLoginforFirstTime(false);
                        }
                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError error) {
                        AppLogger.d(TAG, "IM Login response onError: " + requestInfo.getResponseCode());
                        dataRepository.setImLoginRequestInProgress(false);
                    }

                    @Override
                    public void onDataNotAvailable(RequestInfo requestInfo) {
                        AppLogger.d(TAG, "IM Login response onDataNotAvailable: " + requestInfo.getResponseCode());
                        dataRepository.setImLoginRequestInProgress(false);
                    }

                    @Override
                    public void onNetworkNotAvailable(RequestInfo requestInfo) {
                        AppLogger.d(TAG, "IM Login response onNetworkNotAvailable: " + requestInfo.getResponseCode());
                        dataRepository.setImLoginRequestInProgress(false);
                    }

                });

            } else {
                AppLogger.d(TAG, "IM Login request not calling as it is duplicate request");
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in sendRegistrationToServer: " + e);
            // Resets the guard so a failure while building the request does not block later
            // logins.
            dataRepository.setImLoginRequestInProgress(false);
        }

    }

    /**
     * Deletes an event subscription by id on the Xsi events server with basic auth. A 200 reply
     * clears the stored subscription id and overridden flag, unless isLogout is true, in which
     * case the stored state is left unchanged.
     */
    private void deleteAdvanceCallSubscriptionRequest(String id, final boolean isLogout) {

        try {

            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", dataRepository.getXsiEventsApplicationId(), id);

            AppLogger.d(TAG,"CLIENT --> SERVER Delete advance call subscription Request: " + url);

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.deleteAdvanceCallSubscriptionRequest(apiRequest, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {

                    AppLogger.d(TAG, "Delete advance call subscription response code: " + requestInfo.getResponseCode());

                    // Any other code, or the error path, leaves the stored id and flag as they
                    // were.
                    if ((requestInfo.getResponseCode() == 200) && (!isLogout)) {
                        dataRepository.setAdvanceCallSubscriptionId("");
                        dataRepository.setIsOverridden(false);
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Delete advance call subscription onError: " + requestInfo.getResponseCode());
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteAdvanceCallSubscriptionRequest: " + e);
        }

    }

    /**
     * With no stored subscription id, a new subscription is created; otherwise the existing one is
     * refreshed by id. A null stored id throws at isEmpty, and the catch logs it.
     */
    private void manageSubScription() {

        try {

            if (dataRepository.getAdvanceCallSubscriptionId().isEmpty()) {
                advanceCallSubscriptionRequest();
            } else {
                updateAdvanceCallSubscriptionRequest(dataRepository.getAdvanceCallSubscriptionId());
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageSubScription: " + e);
        }

    }

    /**
     * Refreshes an existing event subscription by sending a full Subscription document that
     * includes its id. Any reply other than 200, and any error, falls back to creating a new
     * subscription.
     */
    private void updateAdvanceCallSubscriptionRequest(final String subscriptionId) {

        try {

            // The document targets the logged-in user for the "Advanced Call" event, with expires
            // 3600. Its push URI is the IM server URL plus "/android/" plus the stored push token,
            // so a token change requires a new subscription body.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Subscription");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "subscriptionId");
                serializer.text(subscriptionId);
                serializer.endTag("", "subscriptionId");
                serializer.startTag("", "subscriberId");
                serializer.text(getUserId());
                serializer.endTag("", "subscriberId");
                serializer.startTag("", "targetIdType");
                serializer.text("User");
                serializer.endTag("", "targetIdType");
                serializer.startTag("", "targetId");
                serializer.text(getUserId());
                serializer.endTag("", "targetId");
                serializer.startTag("", "event");
                serializer.text("Advanced Call");
                serializer.endTag("", "event");
                serializer.startTag("", "expires");
                serializer.text("3600");
                serializer.endTag("", "expires");
                serializer.startTag("", "httpContact");
                serializer.startTag("", "uri");
                serializer.text(UnityApplication.getImUrl() + "/android/" + dataRepository.getFcmToken());
                serializer.endTag("", "uri");
                serializer.endTag("", "httpContact");
                serializer.startTag("", "applicationId");
                serializer.text("UnityMobileAndroid");
                serializer.endTag("", "applicationId");
                serializer.endTag("", "Subscription");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Update advance call subscription Request input:" + e);
            }

            // This URL takes its application id from getXsiApplicationId, while the delete and
            // create paths use getXsiEventsApplicationId.
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", dataRepository.getXsiApplicationId(), subscriptionId);

            AppLogger.d(TAG,"CLIENT --> SERVER Update advance call subscription Request: " + url + " input: " + writer.toString());

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            // XML body sent with the basic-auth header built from getUserId() and the stored
            // password.
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.updateAdvanceCallSubscriptionRequest(apiRequest, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel activeBroadWorksAnyWhereRequestModel) {

                    AppLogger.d(TAG, "Update advance call subscription Request response code: " + requestInfo.getResponseCode());

                    // Example: a 404 reply reaches onSuccess with code 404 and triggers
                    // advanceCallSubscriptionRequest; only exactly 200 keeps the current
                    // subscription.
                    if (requestInfo.getResponseCode() != 200) {
                        advanceCallSubscriptionRequest();
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Update advance call subscription onError: " + requestInfo.getResponseCode());
                    advanceCallSubscriptionRequest();
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateAdvanceCallSubscriptionRequest: " + e);
        }

    }

    /**
     * Creates a new event subscription for the logged-in user and stores the id the server
     * returns. The document matches the update body but has no subscriptionId element. The loading
     * indicator is shown here and hidden on both the success and error callbacks.
     */
    @Override
    public void advanceCallSubscriptionRequest() {

        try {

            view.showLoadingIndicator();

            XmlSerializer serializer = android.util.Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Subscription");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "subscriberId");
                serializer.text(getUserId());
                serializer.endTag("", "subscriberId");
                serializer.startTag("", "targetIdType");
                serializer.text("User");
                serializer.endTag("", "targetIdType");
                serializer.startTag("", "targetId");
                serializer.text(getUserId());
                serializer.endTag("", "targetId");
                serializer.startTag("", "event");
                serializer.text("Advanced Call");
                serializer.endTag("", "event");
                serializer.startTag("", "expires");
                serializer.text("3600");
                serializer.endTag("", "expires");
                serializer.startTag("", "httpContact");
                serializer.startTag("", "uri");
                serializer.text(UnityApplication.getImUrl() + "/android/" + dataRepository.getFcmToken());
                serializer.endTag("", "uri");
                serializer.endTag("", "httpContact");
                serializer.startTag("", "applicationId");
                serializer.text("UnityMobileAndroid");
                serializer.endTag("", "applicationId");
                serializer.endTag("", "Subscription");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Advance call subscription Request input:" + e);
            }

            // Created under the user path (…/user/{userId}) instead of the subscription path used
            // for update and delete.
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/user/%s", dataRepository.getXsiEventsApplicationId(), getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Advance call subscription Request: " + url + " input: " + writer.toString());

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.advanceCallSubscriptionRequest(apiRequest, new ResponseCallback<AdvanceCallSubscriptionModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel advanceCallSubscriptionModel) {
                    view.hideLoadingIndicator();

                    // A success reply without an id leaves any previously stored id unchanged.
                    if (advanceCallSubscriptionModel.getSubscriptionId() != null) {

                        AppLogger.d(TAG, "Advance call subscription id: " + advanceCallSubscriptionModel.getSubscriptionId());
                        dataRepository.setAdvanceCallSubscriptionId(advanceCallSubscriptionModel.getSubscriptionId());

                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Advance call subscription Request onError: " + requestInfo.getResponseCode());
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest: " + e);
        }

    }

    /**
     * Call-through is offered only when the stored server version is at least 18.0. Example: 17.5
     * gives false, and 18.0 or 21 gives true.
     */
    @Override
    public boolean isShowCallThrough() {
        return dataRepository.getBWVersion() >= (float) 18.0;
    }

    /**
     * Asks the server to set up a call to the number through a callback request, showing a
     * progress message while it runs. On error, the server's summary text, if present, is shown to
     * the user.
     */
    @Override
    public void callBackProcedure(String number) {

        try {

            view.showLoadingIndicator();
            view.showMessage("Call back in progress...");

            // Adds the tel: scheme when absent. Example: "5550100" becomes "tel:5550100", which
            // getEncodedNumber then encodes into the address query parameter.
            if (!number.contains("tel:")) {
                number = "tel:" + number;
            }

            // Shape: {server}/{appId}.xsi-actions/v2.0/user/{userId}/calls/new?address={encoded
            // tel: number}.
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/new?address=%s", dataRepository.getXsiApplicationId(), getUserId(), getEncodedNumber(number));

            AppLogger.d(TAG, "CLIENT --> SERVER Call back Request: " + url);

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.callBackRequest(apiRequest, new ResponseCallback<CallBackModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallBackModel callBackModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call back response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call back onError response code: " + requestInfo.getResponseCode());

                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());

                        AppLogger.d(TAG, "Call back onError summary: " + error.getSummary());
                    }
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callBackProcedure: " + e);
        }

    }

    /**
     * Requests an access number for a call-through from the selected anywhere location to the
     * target number. On success, the view gets a one-item list "Call <imrn>" to dial. On error
     * with a summary, the view's duplicateImrnCall handler receives the summary and the original
     * number.
     */
    @Override
    public void callThroughProcedure(String number) {

        try {

            view.showLoadingIndicator();
            view.showMessage("Call through in progress...");

            // Unlike callBackProcedure, neither address gets a tel: prefix; both the selected
            // location and the target are only passed through getEncodedNumber.
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/imrn?callingPartyAddress=%s&calledPartyAddress=%s", dataRepository.getXsiApplicationId(), getUserId(), getEncodedNumber(dataRepository.getSelectedBroadWorksAnyWhereLocation()), getEncodedNumber(number));

            AppLogger.d(TAG, "CLIENT --> SERVER Call through Request: " + url);

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            headerMap.put("Content-type", "text/plain; charset=UTF-8");

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.callThroughRequest(apiRequest, new ResponseCallback<CallThroughModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallThroughModel callThroughModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call through response code: " + requestInfo.getResponseCode());

                    // A success reply without an imrn only hides the loader, and the view is
                    // offered nothing to dial.
                    if ((callThroughModel != null) && (callThroughModel.getImrn() != null)) {

                        AppLogger.d(TAG, callThroughModel.getImrn());

                        List<String> allTypes = new ArrayList<>();
                        allTypes.add("Call " + callThroughModel.getImrn());

                        view.callImrn(allTypes);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call through onError response code: " + requestInfo.getResponseCode());

                    if (error.getSummary() != null) {

                        AppLogger.d(TAG, "Call through onError summary: " + error.getSummary());

                        view.duplicateImrnCall(error.getSummary(), number);
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callThroughProcedure: " + e);
        }

    }

    /**
     * Blind-transfers the active call identified by callId to the number, adding the tel: scheme
     * when it is missing. A 200 or 201 reply shows a localized success message that ends with the
     * number; on an error with a summary, that summary is shown.
     */
    @Override
    public void callTransferRequest(String number, String callId) {

        try {

            view.showLoadingIndicator();

            if (!number.contains("tel:")) {
                number = "tel:" + number;
            }

            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/blindtransfer?address=%s", dataRepository.getXsiApplicationId(), getUserId(), callId, getEncodedNumber(number));

            AppLogger.d(TAG, "CLIENT --> SERVER Call transfer Request: " + url);

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .build();

            // number is reassigned above, so an effectively final copy is needed for the anonymous
            // callback. The message therefore shows the tel:-prefixed form.
            final String finalNumber = number;

            dataRepository.callTransferRequest(apiRequest, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call transfer response code: " + requestInfo.getResponseCode());

                    if (requestInfo.getResponseCode() == 200 || requestInfo.getResponseCode() == 201) {
                        String msg = view.getStringfromId(R.string.CallButtonShowing_Transfer) + " " + view.getStringfromId(R.string.success) + " " + view.getStringfromId(R.string.to) + " " + finalNumber;
                        view.showMessage(msg);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call transfer onError response code: " + requestInfo.getResponseCode());

                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());

                        AppLogger.d(TAG, "Call transfer onError summary: " + error.getSummary());
                    }
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception callTransferRequest: " + e);
        }

    }

    /**
     * Asks the IM server for one user's presence using a GETSTATUS request; authentication is the
     * same DES-encrypted JSON Bearer scheme as login and logout. Every reply path ends in a view
     * status update through updateImStatusData or setStatus(""), except a 200 reply with no data,
     * which leaves the status untouched.
     */
    private void imStatusRequest(String userId) {
        try {

            // The target list always holds just the one user id passed in.
            JSONArray targetusers = new JSONArray();

            targetusers.put(userId);

            String url = UnityApplication.getImUrl();

            JSONObject input = new JSONObject();
            try {
                input.put("targetusers", targetusers);
                input.put("request", "GETSTATUS");
                input.put("loginid", getUserId());
                input.put("group", dataRepository.getGroupOrEnterpriseName());
                input.put("secretkey", dataRepository.getFcmToken());
                input.put("timestamp", getTimeMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Get IM status Request: " + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Get IM status Request: " + url);

            HashMap<String, String> headerMap = new HashMap<>();
            String authHeader = "Bearer " + new DESCodec().desEncrypt(input.toString());
            headerMap.put("Authorization", authHeader);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), input.toString());

            // Unlike the other requests, the URL is passed with setParam and not through the "url"
            // entry of a params map.
            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setHeaderMap(headerMap)
                    .setParam(url)
                    .build();

            dataRepository.getImStatus(apiRequest, new ResponseCallback<GetImStatusModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetImStatusModel getStatusModel) {
                    view.hideLoadingIndicator();

                    // A 200 reply with a non-empty data list is applied; any other code clears the
                    // status text while keeping the current online and call flags.
                    if ((getStatusModel.getResponsecode() != null) && (getStatusModel.getResponsecode() == 200)) {

                        if ((getStatusModel.getData() != null) && (getStatusModel.getData().size() > 0)) {
                            updateImStatusData(getStatusModel.getData());
                        }

                    } else {
                        setStatus("");
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    setStatus("");
                    AppLogger.d(TAG, "Get IM status Request onError: " + requestInfo.getResponseCode());
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in imStatusRequest: " + e);
        }
    }

    /**
     * Applies presence entries to the view. For each entry, the encrypted extension status is
     * decrypted and split on ';', and the CurrentStatus value is mapped to a display string.
     * isIMOnline is overwritten by each entry and setStatus is called for each, so with several
     * entries the last one is what the view ends up showing.
     */
    private void updateImStatusData(List<GetImStatusData> data) {
        try {

            AppLogger.d(TAG, "In updateImStatusData");

            // Default display text when no CurrentStatus attribute is found; a later entry resets
            // to it if it has no extension status.
            String extensionStatus = view.getStringResource("None");

            // Reset so a reply whose loop throws early does not leave an earlier online state in
            // place.
            isIMOnline = false;

            for (GetImStatusData statusData : data) {

                if (statusData.getExtensionstatus() != null) {

                    String status = new DESCodec().desDecrypt((statusData.getExtensionstatus()));
                    String[] DataArr = status.split(";");

                    for (String attribute : DataArr) {
                        if (attribute.contains("CurrentStatus")) {
                            // substring(14) skips the 13 letters of "CurrentStatus" plus one
                            // separator character. Example: "CurrentStatus=Away" yields "Away",
                            // which is looked up as a string resource key.
                            String statusSubString = attribute.substring(14);
                            extensionStatus = view.getStringResource(statusSubString);
                        }
                    }


                } else {
                    extensionStatus = view.getStringResource("None");
                }

                AppLogger.d(TAG, "updateImStatusData extensionStatus: " + extensionStatus);

                // Read from each entry as it is processed, just before setStatus, so the view sees
                // the online flag paired with that same entry's status.
                isIMOnline = statusData.getIsonline();
                setStatus(extensionStatus);

            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateImStatusData: " + e);
        }
    }

    /**
     * First step of the status chain: lists the given user's current calls. The active-call flag
     * is true only if the first returned call has an id. The success, no-data and error callbacks
     * all go on to imStatusRequest, so the view is updated once presence is known, with the call
     * flag already set.
     */
    public void checkBroadWorksCallRequest(String uniqueId) {

        try {

            // Cleared before sending, so a user with no current call does not inherit the flag
            // from a previous lookup.
            isBWCallExistForUser = false;

            // The path uses the contact's id, while the auth header below uses the logged-in
            // user's credentials.
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls", dataRepository.getXsiApplicationId(), uniqueId);

            AppLogger.d(TAG, "CLIENT --> SERVER Check BW call Request: " + url);

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.checkBroadWorksCallRequest(apiRequest, new ResponseCallback<CheckBroadWorksCallModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CheckBroadWorksCallModel checkBroadWorksCallModel) {

                    // Only the first call in the list is inspected; a reply with calls but a null
                    // first call id leaves the flag false.
                    if ((checkBroadWorksCallModel != null) && (checkBroadWorksCallModel.getCalls() != null)
                            && (!checkBroadWorksCallModel.getCalls().isEmpty())
                            && (checkBroadWorksCallModel.getCalls().get(0).getCallId() != null)) {

                        AppLogger.d(TAG, "Call present for user: " + uniqueId);

                        isBWCallExistForUser = true;
                    }

                    // set status
                    imStatusRequest(uniqueId);

                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    // No data means no active call; the flag stays false and presence is still
                    // requested.
                    AppLogger.d(TAG, "No call present for user: " + uniqueId);

                    imStatusRequest(uniqueId);
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Check BW call Request onError: " + requestInfo.getResponseCode());
                    imStatusRequest(uniqueId);
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkBroadWorksCallRequest: " + e);
        }
    }

    /**
     * Single place where the view receives presence: the online flag, the display status and the
     * active-call flag, which both request paths fill.
     */
    private void setStatus(String userStatus) {

        view.setUserImStatus(isIMOnline, userStatus, isBWCallExistForUser);
    }

    /**
     * Adds a name and number to the user's personal directory on the Xsi actions server using an
     * XML Personal document. Only a 201 reply is treated as added: the call log names for that
     * number are updated, and the entry is stored locally. Error summaries are shown to the user.
     */
    @Override
    public void addToPersonalDirectoryRequest(String name, String number, String callType) {

        try {

            view.showLoadingIndicator();

            XmlSerializer serializer = android.util.Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Personal");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "entry");
                serializer.startTag("", "name");
                serializer.text(name);
                serializer.endTag("", "name");
                serializer.startTag("", "number");
                serializer.text(number);
                serializer.endTag("", "number");
                serializer.endTag("", "entry");
                serializer.endTag("", "Personal");
                serializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Add to personal directory Request input:" + e);
            }

            // Shape: {server}/{appId}.xsi-actions/v2.0/user/{userId}/directories/personal, with
            // basic auth from getUserId() and the stored password.
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/personal", dataRepository.getXsiApplicationId(), getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Add to personal directory Request: " + url + " input: " + writer.toString());

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.addToPersonalDirectoryRequest(apiRequest, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object activeBroadWorksAnyWhereRequestModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory responseCode: " + requestInfo.getResponseCode());

                    // A 200 or any other success code skips the local updates, so local data
                    // changes only when the server reports it created the entry.
                    if (requestInfo.getResponseCode() == 201) {
                        // This repository call runs on the callback's thread, while the directory
                        // insert that follows runs on a background task.
                        dataRepository.updateAllNamesforNumberCallLogDb(number, name);
                        insertPersonalDirectoryinDb(number, name);
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory: " + requestInfo.getResponseCode());

                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());

                        AppLogger.d(TAG, "Add to personal directory onError summary: " + error.getSummary());
                    }
                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addToPersonalDirectoryRequest: " + e);
        }

    }

    /**
     * Stores a newly added personal contact in the local directory table on a background thread,
     * so it can be shown without reloading from the server.
     */
    @SuppressLint("StaticFieldLeak")
    private void insertPersonalDirectoryinDb(String number, String name) {

        AppLogger.d(TAG, "In insertPersonalDirectoryinDb");

        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // New local entries start with type "personalDirectory" and zero values for
                    // the favourite, online and call-status flags.
                    Directories directories = new Directories();

                    directories.setType("personalDirectory");
                    directories.setFavourite(0);
                    directories.setOnline(0);
                    directories.setCallStatus(0);
                    directories.setName(name);
                    directories.setNumber(number);

                    // Keeps the raw number and the getValidatedNumber form side by side, matching
                    // what makeCall uses when dialling.
                    directories.setNumber_c(getValidatedNumber(number));

                    dataRepository.insertAllDirectories(directories);

                    return null;

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertPersonalDirectoryinDb: " + e);
        }
    }

    /**
     * Gives the caption prefix for a call log item: "Placed" in any letter case means an outgoing
     * call, shown as "Call to"; every other type is shown as "Call from".
     */
    @Override
    public String isIncoming(CallLog callItem) {

        AppLogger.d(TAG, "Call type: " + callItem.getType());

        if ((callItem.getType()).equalsIgnoreCase("Placed")) {
            return "Call to";
        } else {
            return "Call from";
        }

    }

    /**
     * Logs a call as a Task in the CRM through a SOAP create request authenticated with the stored
     * CRM session id. The Task links to the contact or account according to the record type stored
     * locally. A fault for an expired password opens a dedicated alert; other faults show the
     * fault string.
     */
    @Override
    public void addCrmCallLogRequest(CallLog callItem, String titleTxt, boolean isCallFinished) {

        try {

            view.showLoadingIndicator();

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {

                String sessionId = dataRepository.getCrmLoginSessionId();
                String id = callItem.getCrmId();
                String status;
                // isCallFinished picks the Task status: "Completed" for a finished call, "In
                // Progress" otherwise.
                if (isCallFinished) {
                    status = "Completed";
                } else {
                    status = "In Progress";
                }

                // The activity date is today's date formatted with the shared server date format.
                String activityDate = AppConstants.sdfServerDate.format(new Date());

                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // Prefixed names like "soap:Envelope" are written as literal tag names with
                // explicit xmlns attributes, not through serializer namespace support.
                serializer.startTag("", "soap:Envelope");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.startTag("", "soap:Header");
                serializer.startTag("", "SessionHeader");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "sessionId");
                serializer.text(sessionId);
                serializer.endTag("", "sessionId");
                serializer.endTag("", "SessionHeader");
                serializer.endTag("", "soap:Header");
                serializer.startTag("", "soap:Body");
                serializer.startTag("", "create");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "sObjects");
                serializer.startTag("", "type");
                serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                serializer.text("Task");
                serializer.endTag("", "type");
                serializer.startTag("", "Id");
                // The Id element is sent as xsi:nil so the server assigns the new record's id.
                serializer.attribute("", "xsi:nil", "true");
                serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                serializer.endTag("", "Id");
                serializer.startTag("", "Subject");
                serializer.attribute("", "xmlns", "");
                serializer.text("Call");
                serializer.endTag("", "Subject");

                // Looked up synchronously from the local CRM table by the call's CRM id. A null
                // type throws, and the outer catch logs it before any request is sent.
                String type = dataRepository.getContactTypeFromCrmIdDb(id);

                // "Account" links only through WhatId. "Contact" sets WhoId to the contact and
                // WhatId to its stored account id. Any other type links only through WhoId.
                if (type.equals("Account")) {
                    serializer.startTag("", "WhatId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(id);
                    serializer.endTag("", "WhatId");
                } else if (type.equals("Contact")) {
                    String accountId = dataRepository.getAccountIdFromCrmIdDb(id);
                    serializer.startTag("", "WhoId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(id);
                    serializer.endTag("", "WhoId");
                    serializer.startTag("", "WhatId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(accountId);
                    serializer.endTag("", "WhatId");
                } else {
                    serializer.startTag("", "WhoId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(id);
                    serializer.endTag("", "WhoId");
                }

                serializer.startTag("", "Description");
                serializer.attribute("", "xmlns", "");
                serializer.text(titleTxt);
                serializer.endTag("", "Description");

                serializer.startTag("", "Status");
                serializer.attribute("", "xmlns", "");
                serializer.text(status);
                serializer.endTag("", "Status");
                serializer.startTag("", "ActivityDate");
                serializer.attribute("", "xmlns", "");
                serializer.text(activityDate);
                serializer.endTag("", "ActivityDate");
                serializer.endTag("", "sObjects");
                serializer.endTag("", "create");
                serializer.endTag("", "soap:Body");
                serializer.endTag("", "soap:Envelope");
                serializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in crmCallLogRequest String writer: " + e);
            }

            // The body goes to the stored CRM server address without a basic-auth header, since
            // the session id in the SOAP header authenticates it.
            String url = dataRepository.getCrmServerAddress();

            AppLogger.d(TAG, "CLIENT --> SERVER Crm Call Log Request: " + url);

            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 requests carry a SOAPAction header; here it is an empty quoted string.
            headerMap.put("SOAPAction", "\"\"");

            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer.toString());

            RequestPattern apiRequest = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(pathMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.crmCallLogRequest(apiRequest, new ResponseCallback<CRMCallLogModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMCallLogModel crmCallLogModel) {
                    view.hideLoadingIndicator();

                    AppLogger.d(TAG, "Call log added to crm.");

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Crm Call Log Request onError: " + requestInfo.getResponseCode());
                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiFault) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM CallLog Request onErrorCrm: " + apiFault.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());

                    // The fault code is compared exactly; any other code, including a different
                    // password fault, falls to the generic error message.
                    if (apiFault.getFaultcode().equals("sf:INVALID_OPERATION_WITH_EXPIRED_PASSWORD")) {
                        view.showCrmPasswordExpiryAlert(apiFault);
                    } else {
                        view.showError(apiFault.getFaultstring());
                    }

                }

            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addCallLogToCrmRequest: " + e);
        }

    }

    /**
     * Delegates to the base presenter's removeCallType so the view can strip the call-type part
     * from a number string.
     */
    @Override
    public String removeCallTypeFromNumber(String number) {
        return removeCallType(number);
    }


}
