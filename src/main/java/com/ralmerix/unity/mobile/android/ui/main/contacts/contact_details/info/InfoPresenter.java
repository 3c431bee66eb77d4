/*
 * Loads a contact's directory record from the local database on a background task, hands it to the
 * view, and then asks the IM server for that user's presence. The server's reply is decrypted and
 * parsed into a localized out-of-office sentence that is shown on the view, and each user's
 * presence is written back to the directory table. The fields userID and userName are filled by
 * the database lookup and read when the status reply arrives, so a status reply is only shown if a
 * lookup for the same user has completed first. A separate path stores a CRM contact lookup row
 * for directories of type salesForceDirectory, skipping numbers already stored.
 */
package com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.info;

import android.os.AsyncTask;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusData;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPresenter extends BasePresenterImpl implements InfoContract.Presenter {
    private final DataRepository dataRepository;
    private final InfoContract.View view;
    /**
     * Log tag used by every AppLogger call in this class.
     */
    private String TAG = "InfoPresenter";
    /**
     * Set only from the loaded directory record; updateImStatusData compares each returned user id
     * against it to decide which entry reaches the view.
     */
    private String userID = "";
    /**
     * Display name from the last loaded directory record, passed to the view together with the IM
     * status.
     */
    private String userName = "";


    public InfoPresenter(DataRepository dataRepository, InfoContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void getUserDetailsFromUserIdDb(String userIdToFetch) {
        try {
            // The literal "userId" picks the getUserDetailsFromDirectoriesDb query in
            // getUserDetailsFromDb; any other value picks the lookup by id.
            getUserDetailsFromDb(userIdToFetch, "userId");

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getUserDetailsFromUserIdDb: " + e);
        }
    }

    /**
     * Shared worker for both public lookups: type selects the repository query, the query runs off
     * the main thread, and the result drives the IM status request.
     */
    private void getUserDetailsFromDb(final String userId, final String type) {
        try {
            new AsyncTask<Void, Void, Directories>() {
                @Override
                protected Directories doInBackground(Void... voids) {

                    AppLogger.d(TAG, "userIdToFetch: " + userId + " type: " + type);
                    // Exact, case-sensitive match: getUserDetailsFromIdDb passes "id", so it falls
                    // through to the else branch.
                    if (type.equals("userId")) {

                        return dataRepository.getUserDetailsFromDirectoriesDb(userId);
                    } else {
                        return dataRepository.getUserDetailsFromIdDirectoriesDb(userId);

                    }
                }

                @Override
                protected void onPostExecute(Directories directories) {
                    super.onPostExecute(directories);
                    // The view receives the result even when it is null, so it must handle a
                    // missing record; the presenter then stops before any network call.
                    view.setData(directories);
                    if (directories == null) {
                        return;
                    }
                    if (directories.getName() != null) {
                        // Stored for later display when the IM status reply comes back; left
                        // unchanged if the record has no name.
                        userName = directories.getName();
                    }
                    if (directories.getUserId() != null) {
                        userID = directories.getUserId();
                        // The request expects an array of target users, so the single user id is
                        // wrapped in a one-element array.
                        JSONArray usersJsonArray = new JSONArray();
                        usersJsonArray.put(userID);
                        if (usersJsonArray.length() > 0) {
                            AppLogger.d(TAG, "usersSize: " + usersJsonArray.length());
                            getImStatus(usersJsonArray);
                        }
                    }

                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getUserDetailsFromDb: " + e);
        }

    }

    @Override
    public void getUserDetailsFromIdDb(String idToFetch) {
        try {
            getUserDetailsFromDb(idToFetch, "id");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getUserDetailsFromIdDb: " + e);
        }
    }


    /**
     * Builds a JSON status request for the given user ids, signs it by sending the DES-encrypted
     * body as a bearer token, and posts it through the repository; replies are handled
     * asynchronously in the callback.
     */
    public void getImStatus(JSONArray users) {
        try {
            String imUrl = UnityApplication.getImUrl();
            JSONObject jsonObject = new JSONObject();
            // A failure while filling the body is only logged, so the request is still sent with
            // whatever keys were added before the failure.
            try { /*Request body*/
                jsonObject.put("targetusers", users);
                jsonObject.put("request", "GETSTATUS");
                jsonObject.put("loginid", getUserId());
                jsonObject.put("group", dataRepository.getGroupOrEnterpriseName());
                jsonObject.put("secretkey", dataRepository.getFcmToken());
                jsonObject.put("timestamp", getTimeMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Get IM status Request input Exception: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Get IM status Request: " + imUrl);
            /*Request header*/
            HashMap<String, String> headerMap = new HashMap<>();
            // The Authorization token is the DES encryption of the exact JSON text sent as the
            // body, so both must be produced from the same jsonObject after all keys are set.
            String longLivedToken = new DESCodec().desEncrypt(jsonObject.toString());
            headerMap.put("Authorization", "Bearer " + longLivedToken);
            // The body and the token both come from jsonObject.toString(), so they carry the same
            // serialized JSON.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            RequestPattern reqBody = new RequestPattern
                    .RequestBuilder()
                    .setRequestBody(requestBody)
                    .setHeaderMap(headerMap)
                    .setParam(imUrl)
                    .build();
            // ResponseCallback receives the view; both callbacks hide the loading indicator
            // whether or not data is used.
            dataRepository.getImStatus(reqBody, new ResponseCallback<GetImStatusModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetImStatusModel getImStatusModel) {
                    view.hideLoadingIndicator();
                    // The data is applied only when the response code is exactly 200 and the list
                    // is non-empty; any other reply is ignored silently.
                    if (getImStatusModel.getResponsecode() != null &&
                            getImStatusModel.getResponsecode() == 200 &&
                            getImStatusModel.getData() != null && getImStatusModel.getData().size() > 0) {
                        AppLogger.d(TAG, "updateImStatusData() called");
                        updateImStatusData(getImStatusModel.getData());
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    // Errors are only logged; the view keeps whatever status it showed before.
                    AppLogger.d(TAG, "Get IM status onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getImStatus: " + e);
        }
    }


    /**
     * For each returned entry, decrypts the extension status, splits it into key/value segments,
     * builds a sentence for the view from the start and end fields, and saves presence to the
     * database.
     */
    private void updateImStatusData(List<GetImStatusData> data) {
        try {
            // These values are declared outside the loop, so an entry that lacks a field keeps the
            // value parsed for the previous entry in the same reply.
            String dataToDisplay = "";
            int isOnline = 0;
            String userIDToCheck = "";
            String status = "None";
            String startDay = "";
            String startMonth = "";
            String startYear = "";
            String startHour = "";
            String startMinute = "";
            String endDay = "";
            String endMonth = "";
            String endYear = "";
            String endHour = "";
            String endMinute = "";
            for (GetImStatusData getImStatusData : data) {
                String decryptedStr;
                if (getImStatusData.getExtensionstatus() != null) {
                    DESCodec desCodec = new DESCodec();
                    decryptedStr = desCodec.desDecrypt(getImStatusData.getExtensionstatus());
                    // The decrypted text is a list of segments separated by semicolons, each a key
                    // followed by one separator character and its value.
                    String[] strArr = decryptedStr.split(";");
                    AppLogger.d(TAG, "Size11:" + strArr.length);
                    for (String attribute : strArr) {
                        // substring skips the key plus one character: "CurrentStatus" has 13
                        // letters, so "CurrentStatus=Away" yields "Away"; each later offset is
                        // likewise the key length plus one.
                        if (attribute.contains("CurrentStatus")) {
                            status = attribute.substring(14);
                        }
                        if (attribute.contains("StartDay")) {
                            startDay = attribute.substring(9);
                            AppLogger.d(TAG, "startDay:" + startDay);
                        }
                        if (attribute.contains("StartMonth")) {
                            startMonth = attribute.substring(11);
                            AppLogger.d(TAG, "startMonth:" + startMonth);
                        }
                        if (attribute.contains("StartYear")) {
                            startYear = attribute.substring(10);
                            AppLogger.d(TAG, "startYear:" + startYear);
                        }
                        if (attribute.contains("StartHour")) {
                            startHour = attribute.substring(10);
                            AppLogger.d(TAG, "startHour:" + startHour);
                        }
                        if (attribute.contains("StartMinute")) {
                            startMinute = attribute.substring(12);
                            AppLogger.d(TAG, "startMinute:" + startMinute);
                        }
                        // Each segment is tested against every key, not just the first match, so
                        // one segment that contains several key names sets each of them.
                        if (attribute.contains("EndDay")) {
                            endDay = attribute.substring(7);
                            AppLogger.d(TAG, "endDay:" + endDay);
                        }
                        if (attribute.contains("EndMonth")) {
                            endMonth = attribute.substring(9);
                            AppLogger.d(TAG, "endMonth:" + endMonth);
                        }
                        if (attribute.contains("EndYear")) {
                            endYear = attribute.substring(8);
                            AppLogger.d(TAG, "endYear:" + endYear);
                        }
                        if (attribute.contains("EndHour")) {
                            endHour = attribute.substring(8);
                            AppLogger.d(TAG, "endHour:" + endHour);
                        }
                        if (attribute.contains("EndMinute")) {
                            endMinute = attribute.substring(10);
                            AppLogger.d(TAG, "endMinute:" + endMinute);
                        }
                    }
                   /* TIMEZONE*/
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    calendar.getTime();
                    // Calendar.DATE is the day of the month, compared as a plain number string
                    // with startDay and endDay, so "5" matches but "05" does not.
                    int currentDay = calendar.get(Calendar.DATE);
                    int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // Calendar.MONTH counts from zero, so comparisons use zeroPad(currentMonth +
                    // 1): in March MONTH is 2 and the expected startMonth is "03".
                    int currentMonth = calendar.get(Calendar.MONTH);
                    int currentYear = calendar.get(Calendar.YEAR);
                    AppLogger.d(TAG, "currentDay:" + currentDayOfWeek + " currentMonth:" + currentMonth + " current year:" + currentYear);
                    String[] MonthsArray = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
                    // Start and end dates on the non-today branches are labelled with the current
                    // month's name from this table, not with startMonth or endMonth.
                    String monthName = MonthsArray[currentMonth];
                    AppLogger.d(TAG, "Month name:" + monthName);
                    // No end hour means no end time was sent, so the sentence ends with the
                    // further-notice text instead of an end time.
                    if (endHour.length() == 0) {
                        // Start date equal to today (day, zero-padded month and year all match)
                        // replaces the date with the localized "today" word.
                        if (startDay.equals(Integer.toString(currentDay)) && startMonth.equals(zeroPad(currentMonth + 1)) && startYear.equals(Integer.toString(currentYear))) {
                            dataToDisplay = view.getLanguageString(R.string.OutOfOfficeAssistant_IAm) + " " + status.toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Start).toLowerCase() + " " + startHour + ":" + startMinute + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Today).toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_End).toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_FurtherNotice);
                        } else {
                            dataToDisplay = view.getLanguageString(R.string.OutOfOfficeAssistant_IAm) + " " + status.toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Start).toLowerCase() + " " + startDay + " " + monthName + " " + startHour + ":" + startMinute + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_End).toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_FurtherNotice);
                        }
                    } else {
                        if (startDay.equals(Integer.toString(currentDay)) && startMonth.equals(zeroPad(currentMonth + 1)) && startYear.equals(Integer.toString(currentYear))) {
                            // The end month is converted from text: "05" parses to 5 and index 4
                            // gives "May".
                            dataToDisplay = view.getLanguageString(R.string.OutOfOfficeAssistant_IAm) + " " + status.toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Start).toLowerCase() + " " + startHour + ":" + startMinute + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Today).toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_End).toLowerCase() + " " + endDay + " " + MonthsArray[Integer.parseInt(endMonth) - 1] + " " + view.getLanguageString(R.string.Misc_At).toLowerCase() + " " + endHour + ":" + endMinute;
                        } else if (endDay.equals(Integer.toString(currentDay)) && startMonth.equals(zeroPad(currentMonth + 1)) && startYear.equals(Integer.toString(currentYear))) {
                            dataToDisplay = view.getLanguageString(R.string.OutOfOfficeAssistant_IAm) + " " + status.toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Start).toLowerCase() + " " + startDay + " " + monthName + " " + startHour + ":" + startMinute + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_End).toLowerCase() + " " + endHour + ":" + endMinute;
                        } else if (endDay.equals(Integer.toString(currentDay + 1))) {
                            if (startMonth.equals(zeroPad(currentMonth + 1)) && startYear.equals(Integer.toString(currentYear))) {
                                dataToDisplay = view.getLanguageString(R.string.OutOfOfficeAssistant_IAm) + " " + status.toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Start).toLowerCase() + " " + startDay + " " + monthName + " " + startHour + ":" + startMinute + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_End).toLowerCase() + " " + endHour + ":" + endMinute + " " + view.getLanguageString(R.string.Misc_Tomorrow).toLowerCase();
                            } else {
                                dataToDisplay = view.getLanguageString(R.string.OutOfOfficeAssistant_IAm) + " " + status.toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Start).toLowerCase() + " " + startDay + " " + monthName + " " + startHour + ":" + startMinute + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_End).toLowerCase() + " " + endDay + " " + monthName + " " + view.getLanguageString(R.string.Misc_At).toLowerCase() + " " + endHour + ":" + endMinute;
                            }
                        } else {
                            dataToDisplay = view.getLanguageString(R.string.OutOfOfficeAssistant_IAm) + " " + status.toLowerCase() + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_Start).toLowerCase() + " " + startDay + " " + monthName + " " + startHour + ":" + startMinute + " " + view.getLanguageString(R.string.OutOfOfficeAssistant_End).toLowerCase() + " " + endDay + " " + monthName + " " + view.getLanguageString(R.string.Misc_At).toLowerCase() + " " + endHour + ":" + endMinute;
                        }

                    }
                    AppLogger.d(TAG, "IMStatus:" + dataToDisplay);
                }

                if (getImStatusData.getIsonline() != null) {
                    // Presence is stored as 1 or 0 for the database; a null flag keeps the
                    // previous value.
                    isOnline = getImStatusData.getIsonline() ? 1 : 0;
                }
                if (getImStatusData.getUserid() != null) {
                    userIDToCheck = getImStatusData.getUserid();

                }
                // Only the entry whose user id matches the loaded contact updates the view; every
                // entry, matching or not, is still written to the database below.
                if (userID.equals(userIDToCheck)) {
                    AppLogger.d(TAG, "Setting data to setUserImStatus");
                    view.setUserImStatus(userName, getImStatusData.getIsonline(), dataToDisplay);

                }
                // Saves presence and the parsed status text for this user, even when the user id
                // is empty because the entry carried none.
                updateDirectoryInDb(userIDToCheck, isOnline, status);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateImStatusData: " + e);

        }
    }

    /**
     * Fire-and-forget background write; the timestamp is taken when the task runs and nothing
     * reports success back to the caller.
     */
    private void updateDirectoryInDb(final String userIdToUpdate, final int isOnline, final String extensionStatus) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    dataRepository.updateDirectoryInDb(userIdToUpdate, isOnline, extensionStatus, String.valueOf(getTimeMillis()));
                    return null;
                }


            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateDirectoryInDb: " + e);

        }

    }

    /**
     * Left-pads single-digit numbers with one zero so months compare with the two-digit form in
     * the status text: 3 becomes "03", 11 stays "11".
     */
    private String zeroPad(int number) {
        if (number < 10) {
            return "0" + Integer.toString(number);
        } else {
            return Integer.toString(number);
        }

    }

    @Override
    public void manageCrmDirectory(Directories userDetails, String crmNumber) {
        // A null record, or any type other than salesForceDirectory, does nothing.
        if (userDetails != null) {
            if (userDetails.getType().equals("salesForceDirectory")) {
                insertAllCrmContactLookupsToDb(userDetails, crmNumber);
            }
        }
    }

    /**
     * Copies the CRM-related fields of the directory into a new lookup row on a background task;
     * fields that are null are left unset on the row.
     */
    private void insertAllCrmContactLookupsToDb(final Directories directoryTemp, final String number) {
        AppLogger.d(TAG, "Inserting CRM contact look up to db");
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        CrmContactLookup crmContactLookup = new CrmContactLookup();
                        if (directoryTemp.getCrmId() != null) {
                            // The CRM id serves as both the row id and the CRM id.
                            crmContactLookup.setId(directoryTemp.getCrmId());
                            crmContactLookup.setCrmId(directoryTemp.getCrmId());
                        }
                        if (directoryTemp.getAccountId() != null)
                            crmContactLookup.setAccountId(directoryTemp.getAccountId());
                        if (directoryTemp.getName() != null)
                            crmContactLookup.setName(directoryTemp.getName());
                        if (directoryTemp.getDepartment() != null)
                            crmContactLookup.setType(directoryTemp.getDepartment());
                        if (number != null)
                            crmContactLookup.setNumber(getValidatedNumber(number));
                        // The existence check is keyed on the validated number, so a number
                        // already present is not inserted again.
                        if (!dataRepository.isCrmNumberExistsinContactLookupDb(crmContactLookup.getNumber())) {
                            dataRepository.insertAllCrmContacts(crmContactLookup);
                        }
                    } catch (Exception e) {
                        // Failures inside the task are caught and logged here, so they never reach
                        // onPostExecute or the caller.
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
}
