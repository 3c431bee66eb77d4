/*
 * Background job that, when the device is online, the user is logged in and a license type is set,
 * refreshes account data from the telephony server, an IM endpoint and a CRM, and saves it
 * locally. doWork sends a batch of requests through ApiManger and does not wait for them. Each
 * callback writes to PreferenceManager (conference bridges, call recording and voicemail settings)
 * or to DbManager tables (IM messages, call logs, voicemails, cached CRM contacts). Call logs and
 * voicemails are stored one entry per thread and are named from the local directory or from a CRM
 * phone search. When the entry held in lastCallLogEntry or lastVoiceLogEntry is handled, old call
 * logs are pruned and broadcasts refresh the screens and unread counts.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsEntry;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.ConferenceBridgeModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist.ConferenceBridgeListModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist.UserConference;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.meetmeconference.MeetMeConferenceModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.moderatorpin.ModeratorPinModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesData;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.MessageInfo;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.VoiceMailListModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseWorker;
import com.ralmerix.unity.mobile.android.ui.serviceconfiguration.ServiceConfigurationActivity;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers used here without a declaration in this class, such as isNetworkAvailable,
 * convertModelToString, getTimeMillis, getEncodedNumber, getDateTimeMsCL, getLast6Digits,
 * getLastDigits and replaceUnwantedCharacters, are inherited through BaseWorker.
 */
public class UpdateWorker extends BaseWorker {
    /**
     * dbManager, pref and apiManger are filled from their singletons at the start of each doWork
     * call. Every helper below relies on doWork having run first; called earlier, these fields are
     * still null.
     */
    private DbManager dbManager;
    private PreferenceManager pref;
    private ApiManger apiManger;
    /**
     * Kept from the constructor and used to send every broadcast and to start the service
     * configuration activity.
     */
    private Context context;
    /**
     * Written only by the voicemail status callback, and only when the server reports the service
     * active. It then becomes true only if always-redirect is also true. An inactive reply leaves
     * the previous value in place.
     */
    private boolean voiceMailActive = false;
    private String TAG = "UpdateWorker";
    /**
     * One codec instance per worker. Each message payload in a GETMESSAGES reply is decoded with
     * it into a Message object.
     */
    private ClientKempCodec kempCodec = new ClientKempCodec();
    /**
     * Call log id of the entry treated as the last of the current batch. Each per-entry handler
     * passes its own id to checkIfLastEntry, and a match prunes old call logs and sends the call
     * log broadcasts. The field stays empty until processCallLogs picks an id, so no id can match
     * before then.
     */
    private String lastCallLogEntry = "";
    /**
     * Message id of the last voicemail in the fetched list. processVoiceMailList sets it before
     * any voicemail is stored, so every insert and CRM update can compare against it. A match
     * sends the voicemail broadcasts and the unread count.
     */
    private String lastVoiceLogEntry = "";

    /**
     * Only stores the context. The singletons are resolved later, inside doWork.
     */
    public UpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * WorkManager calls this. It resolves the three singletons, then fetches only when a network
     * is available, pref.isLoggedIn() is true and haveValidLicense accepts the stored license
     * type. Any exception, including one caused by a null preference value, is logged and
     * swallowed. Every path returns success with empty output data, so WorkManager does not
     * schedule a retry even when every request fails.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            AppLogger.d(TAG, "Starting update worker");
            pref = PreferenceManager.getInstance();
            apiManger = ApiManger.getInstance();
            dbManager = DbManager.getInstance(context);
            if (isNetworkAvailable()) {
                try {
                    boolean isLoggedIn = pref.isLoggedIn();
                    if (isLoggedIn) {
                        //don't fetch if not a valid license
                        boolean validLicense = haveValidLicense();
                        if (validLicense) {
                            // startFetching only sends the requests. Nothing here waits for their
                            // callbacks, so doWork returns success before any data has been
                            // stored.
                            startFetching();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception: " + e);
                }

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in doWork: " + e);
        }
        return Result.success(new Data.Builder().build());
    }

    /**
     * Sends the independent refreshes in a fixed order. Each helper catches its own exceptions, so
     * a failure while building one request does not stop the next. Only an exception thrown by
     * isNotBWAUser itself reaches the catch here, and that skips call recording, conferences and
     * call logs. The BWA activation is sent only when isNotBWAUser returns false.
     */
    private void startFetching() {
        try {
            //start fetching voicemail, BWA, callrecording etc
            getMessagesRequest();
            getVoiceMailActive();

            if (!isNotBWAUser()) {
                activeBroadWorksAnyWhereRequest();
            }
            getCallRecording();
            getMeetMeConferenceIdRequest();
            getCallLogsRequest();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startFetching: " + e);
        }
    }

    /**
     * True when the selected service is "Direct Mobility" or the outgoing call type is "Use my
     * mobile". Both comparisons are exact and case-sensitive. Both preference values must be
     * non-null, because equals is called on them.
     */
    private boolean isNotBWAUser() {
        return pref.getSelectedService().equals("Direct Mobility")
                || pref.getOutGoingCallType().equals("Use my mobile");
    }

    /**
     * First step of a three-request chain: the meet-me conference service, then the bridge's
     * conference list, then each conference's moderator pin. The extension and phone number from
     * this reply travel in one ConferenceBridgeModel into the next step, which saves them with
     * each conference it stores.
     */
    private void getMeetMeConferenceIdRequest() {
        try {
            // Every XSI URL in this worker has the same form: the redirected server address, a
            // slash, the application id, then .xsi-actions/v2.0/user/ and the user id. For
            // application id app and user u, this one ends in
            // app.xsi-actions/v2.0/user/u/services/meetmeconference.
            String url = pref.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/meetmeconference",
                    pref.getXsiApplicationId(), pref.getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get meet me conference id Request: " + url);
            HashMap<String, String> map = new HashMap<>();
            // The full request target travels in the params map under the key url, the same
            // pattern every request in this worker uses.
            map.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // XSI requests authenticate with an HTTP Basic header that OkHttp's Credentials.basic
            // builds from the stored user id and password.
            headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));

            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.getMeetMeConferenceIdRequest(requestPattern,
                    new ResponseCallback<MeetMeConferenceModel>() {
                        @Override
                        public void onSuccess(RequestInfo requestInfo, MeetMeConferenceModel meetMeConferenceModel) {
                            AppLogger.d(TAG, "responseCode: " + requestInfo.getResponseCode());

                            ConferenceBridgeModel conferenceBridgeModel = new ConferenceBridgeModel();
                            // Null fields from the server are skipped, so the model keeps its
                            // defaults for them and later merges do not overwrite stored values
                            // with null.
                            if (meetMeConferenceModel.getExtension() != null) {
                                conferenceBridgeModel.setExtension(meetMeConferenceModel.getExtension());
                            }
                            if (meetMeConferenceModel.getPhoneNumber() != null) {
                                conferenceBridgeModel.setPhone(meetMeConferenceModel.getPhoneNumber());
                            }

                            // Only a reply that carries a bridge id continues the chain. Without
                            // one, nothing is saved and the stored bridges stay as they are.
                            if (meetMeConferenceModel.getBridgeId() != null) {
                                getConferenceBridgeListRequest(meetMeConferenceModel.getBridgeId(), conferenceBridgeModel);

                            }
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {

                            AppLogger.d(TAG, "Get meet me conference id Request onError: " + requestInfo.getResponseCode());

                        }
                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getMeetMeConferenceIdRequest: " + e);
        }

    }

    /**
     * Fetches the conferences of one meet-me bridge and reconciles the stored list with them. Each
     * reported conference is upserted by conference id and has its moderator pin requested. Stored
     * conferences the server no longer lists are removed.
     */
    private void getConferenceBridgeListRequest(String meetMeConferenceId, ConferenceBridgeModel conferenceBridgeModel) {
        try {
            String url = pref.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/meetmeconference/%s",
                    pref.getXsiApplicationId(), pref.getUserId(), meetMeConferenceId);
            AppLogger.d(TAG, "CLIENT --> SERVER Get conference bridge list Request: " + url
                    + " meetMeConferenceId: " + meetMeConferenceId);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));
            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .build();
            apiManger.getConferenceBridgeListRequest(requestPattern,
                    new ResponseCallback<ConferenceBridgeListModel>() {
                        @Override
                        public void onSuccess(RequestInfo requestInfo, ConferenceBridgeListModel conferenceBridgeListModel) {
                            AppLogger.d(TAG, "Get conference bridge list Request responseCode: " + requestInfo.getResponseCode());
                            // A non-empty list is reconciled entry by entry. A null or empty list
                            // falls to the else branch, which wipes all stored bridge data by
                            // writing an empty string.
                            if (conferenceBridgeListModel.getUserConferenceList() != null
                                    && conferenceBridgeListModel.getUserConferenceList().size() > 0) {
                                List<String> conferenceIds = new ArrayList<>();
                                // One ConferenceBridgeModel is reused for every conference. A
                                // field is overwritten only when the current conference has a
                                // value for it. A field missing here therefore keeps the previous
                                // conference's value, and the extension and phone from the meet-me
                                // reply stay on every saved entry.
                                for (UserConference userConference
                                        : conferenceBridgeListModel.getUserConferenceList()) {
                                    if (userConference.getBridgeId() != null) {
                                        conferenceBridgeModel.setBridgeId(userConference.getBridgeId());
                                    }
                                    if (userConference.getBridgeName() != null) {
                                        conferenceBridgeModel.setBridgeName(userConference.getBridgeName());
                                    }
                                    if (userConference.getConferenceId() != null) {
                                        conferenceBridgeModel.setConferenceId(userConference.getConferenceId());
                                    }
                                    if (userConference.getConferenceUri() != null) {
                                        conferenceBridgeModel.setConferenceUri(userConference.getConferenceUri());
                                    }
                                    if (userConference.getStatus() != null) {
                                        conferenceBridgeModel.setStatus(userConference.getStatus());
                                    }
                                    if (userConference.getTitle() != null) {
                                        conferenceBridgeModel.setTitle(userConference.getTitle());
                                    }
                                    if (userConference.getType() != null) {
                                        conferenceBridgeModel.setType(userConference.getType());
                                    }
                                    // Once any conference has set an id, the model is saved under
                                    // that id and the id is remembered for the cleanup below. A
                                    // moderator pin request is also sent, with the meet-me id in
                                    // the bridge position of its URL.
                                    if (conferenceBridgeModel.getConferenceId() != null) {
                                        saveConferenceBridgeData(conferenceBridgeModel);
                                        conferenceIds.add(conferenceBridgeModel.getConferenceId());
                                        getConferenceModeratorPinRequest(meetMeConferenceId, conferenceBridgeModel.getConferenceId());
                                    }
                                }
                                try {
                                    // Cleanup runs only when at least one id was collected, so a
                                    // reply whose conferences all lack ids deletes nothing. For
                                    // example, stored ids c1, c2 and c3 with reply ids c1 and c3
                                    // remove only c2. Each removal reloads and rewrites the stored
                                    // list.
                                    if (conferenceIds.size() > 0) {
                                        //Clean up unwanted conference bridges
                                        List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
                                        for (ConferenceBridgeModel conferenceBridgeModel1
                                                : conferenceBridgeModelList) {
                                            String savedConferenceId = conferenceBridgeModel1.getConferenceId();
                                            if (!(conferenceIds.contains(savedConferenceId))) {
                                                removeConferenceBridgeData(savedConferenceId);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLogger.d(TAG, "Exception in removing unwanted conference bridge: " + e);
                                }
                            } else {
                                //no conference bridges available in server
                                deleteConferenceBridgeData();
                            }
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {
                            AppLogger.d(TAG, " Get conference bridge list Request onError: " + requestInfo.getResponseCode());
                        }
                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getConferenceBridgeListRequest: " + e);
        }

    }

    /**
     * Reloads the stored list, drops the first entry whose conference id equals the given one, and
     * writes the list back. With no match, the unchanged list is still rewritten.
     */
    private void removeConferenceBridgeData(String conferenceId) {
        try {
            List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
            for (ConferenceBridgeModel conferenceBridgeModel
                    : conferenceBridgeModelList) {
                // Every stored entry must have a non-null conference id, because contentEquals is
                // called on it. A null id throws, and the exception is logged by the catch below
                // without saving.
                if (conferenceBridgeModel.getConferenceId().contentEquals(conferenceId)) {
                    conferenceBridgeModelList.remove(conferenceBridgeModel);
                    AppLogger.d(TAG, "Removing conference bridge with conferenceId: " + conferenceId);
                    // Leaving the loop right after the remove is what keeps the for-each from
                    // advancing over a list it has just modified.
                    break;
                }
            }
            saveConferenceBridgeList(conferenceBridgeModelList);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in removeConferenceBridgeData: " + e);
        }

    }

    private void deleteConferenceBridgeData() {
        try {
            // getConferenceBridgeList treats an empty stored string as an empty list, so this is
            // how all bridges are cleared.
            pref.setConferenceBridgeData("");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteConferenceBridgeData: " + e);
        }
    }

    /**
     * Fetches the moderator pin of one conference from a path of the form
     * meetmeconference/{bridgeId}/conference/{conferenceId}, and stores it on the saved entry with
     * the same conference id.
     */
    private void getConferenceModeratorPinRequest(String bridgeId, String conferenceId) {
        try {
            String url = pref.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/meetmeconference/%s/conference/%s",
                    pref.getXsiApplicationId(), pref.getUserId(), bridgeId, conferenceId);
            AppLogger.d(TAG, "CLIENT --> SERVER Get conference moderator pin Request: " + url
                    + " bridgeId: " + bridgeId + " conferenceId: " + conferenceId);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));
            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .build();
            apiManger.getConferenceModeratorPinRequest(requestPattern,
                    new ResponseCallback<ModeratorPinModel>() {
                        @Override
                        public void onSuccess(RequestInfo requestInfo, ModeratorPinModel moderatorPinModel) {
                            AppLogger.d(TAG, "Get conference moderator pin Request responseCode: " + requestInfo.getResponseCode());
                            // A reply without a pin changes nothing. A pin that comes back after
                            // its conference has been removed finds no entry to update.
                            if (moderatorPinModel.getModeratorPin() != null) {
                                updateConferenceBridgeData(conferenceId, moderatorPinModel.getModeratorPin());

                            }
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {
                            AppLogger.d(TAG, "Get conference moderator pin Request onError: " + requestInfo.getResponseCode());
                        }
                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getConferenceModeratorPinRequest: " + e);
        }

    }

    /**
     * Upserts one conference into the stored list by conference id. On a match, only the incoming
     * fields that are non-null overwrite the stored ones, so a pin set earlier survives. Without a
     * match, the model is appended. The whole list is then serialized back to preferences.
     */
    private void saveConferenceBridgeData(ConferenceBridgeModel conferenceBridgeModel) {
        try {
            List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
            boolean isAvailable = false;
            for (ConferenceBridgeModel conferenceBridgeModel1
                    : conferenceBridgeModelList) {
                // The incoming model is compared through contentEquals on each stored id. Both
                // must be non-null; the callers save only after a conference id has been set.
                if (conferenceBridgeModel1.getConferenceId().contentEquals(conferenceBridgeModel.getConferenceId())) {
                    //Replace with the incoming one
                    isAvailable = true;
                    if (conferenceBridgeModel.getBridgeId() != null) {
                        conferenceBridgeModel1.setBridgeId(conferenceBridgeModel.getBridgeId());
                    }
                    if (conferenceBridgeModel.getBridgeName() != null) {
                        conferenceBridgeModel1.setBridgeName(conferenceBridgeModel.getBridgeName());
                    }
                    if (conferenceBridgeModel.getConferenceId() != null) {
                        conferenceBridgeModel1.setConferenceId(conferenceBridgeModel.getConferenceId());
                    }
                    if (conferenceBridgeModel.getConferenceUri() != null) {
                        conferenceBridgeModel1.setConferenceUri(conferenceBridgeModel.getConferenceUri());
                    }
                    if (conferenceBridgeModel.getStatus() != null) {
                        conferenceBridgeModel1.setStatus(conferenceBridgeModel.getStatus());
                    }
                    if (conferenceBridgeModel.getTitle() != null) {
                        conferenceBridgeModel1.setTitle(conferenceBridgeModel.getTitle());
                    }
                    if (conferenceBridgeModel.getType() != null) {
                        conferenceBridgeModel1.setType(conferenceBridgeModel.getType());
                    }
                    if (conferenceBridgeModel.getExtension() != null) {
                        conferenceBridgeModel1.setExtension(conferenceBridgeModel.getExtension());
                    }
                    if (conferenceBridgeModel.getPhone() != null) {
                        conferenceBridgeModel1.setPhone(conferenceBridgeModel.getPhone());
                    }
                    break;
                }
            }
            // Appended object by reference. A later iteration in the caller may still mutate the
            // same reused model before this list is written again.
            if (!isAvailable) {
                conferenceBridgeModelList.add(conferenceBridgeModel);
            }

            saveConferenceBridgeList(conferenceBridgeModelList);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveConferenceBridgeData: " + e);
        }

    }

    /**
     * Reads the stored JSON list of bridges. An empty or null string, an unparsable string, or
     * JSON that parses to null all yield an empty ArrayList. This method therefore never returns
     * null, and callers can iterate and add without checks.
     */
    private List<ConferenceBridgeModel> getConferenceBridgeList() {
        List<ConferenceBridgeModel> conferenceBridgeModelList = new ArrayList<>();
        try {
            String getCallDetails = pref.getConferenceBridgeData();
            // The TypeToken keeps the generic element type, so Gson builds ConferenceBridgeModel
            // objects rather than untyped maps.
            Type getCallDetailsType = new TypeToken<List<ConferenceBridgeModel>>() {
            }.getType();
            if (getCallDetails != null && getCallDetails.length() > 0) {
                try {
                    Gson getCallDetailsObj = new Gson();
                    conferenceBridgeModelList = getCallDetailsObj.fromJson(getCallDetails, getCallDetailsType);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing getCallDetailsList: " + e);
                }
            }
            if (conferenceBridgeModelList == null) {
                conferenceBridgeModelList = new ArrayList<>();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getConferenceBridgeList: " + e);
        }
        return conferenceBridgeModelList;
    }

    /**
     * Serializes the whole list with Gson and replaces the stored string. A null list throws in
     * size(); the exception is logged and the stored data stays unchanged.
     */
    private void saveConferenceBridgeList(List<ConferenceBridgeModel> conferenceBridgeModelList) {
        try {

            AppLogger.d(TAG, "Saving conference bridge datas;  " +
                    "Conference bridge list size: " + conferenceBridgeModelList.size());
            Gson gson = new Gson();
            pref.setConferenceBridgeData(gson.toJson(conferenceBridgeModelList));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveConferenceBridgeList: " + e);
        }

    }

    /**
     * Runs only when the assigned services string contains "Call Recording" as a substring. On
     * success, the mode is mapped into the recording option, and the reply is stored as a string
     * through convertModelToString.
     */
    private void getCallRecording() {
        try {
            if (pref.getAssignedService().contains("Call Recording")) {
                String url = pref.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callrecording",
                        pref.getXsiApplicationId(), pref.getUserId());
                AppLogger.d(TAG, "CLIENT --> SERVER Get call recording service Request: " + url);
                HashMap<String, String> map = new HashMap<>();
                map.put("url", url);
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));
                final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                        .setParamsMap(map)
                        .setHeaderMap(headerMap)
                        .build();
                apiManger.getcallRecording(requestPattern, new ResponseCallback<GetCallRecordingModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, GetCallRecordingModel getCallRecordingModel) {

                        if (getCallRecordingModel != null) {
                            setCallRecordingData(getCallRecordingModel);
                            String callRecording = convertModelToString(getCallRecordingModel);
                            pref.storeCallRecording(callRecording);
                        }

                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError error) {
                        AppLogger.d(TAG, "Get call recording service onError: " + requestInfo.getResponseCode());

                    }
                });

            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallRecording: " + e);
        }

    }

    /**
     * Maps the server's recording mode to a stored option: always 0, on-demand 1, never 2,
     * always-pause-resume 3, on-demand-user-start 4. Any other non-empty mode stores 5. A null or
     * empty mode stores nothing, so the previous option stays. For example, "on-demand" gives 1.
     */
    private void setCallRecordingData(GetCallRecordingModel getCallRecordingModel) {
        try {
            if (getCallRecordingModel != null) {
                if (getCallRecordingModel.getRecordingMode() != null
                        && !getCallRecordingModel.getRecordingMode().isEmpty()) {
                    String callRecordingMode = getCallRecordingModel.getRecordingMode();
                    // -1 marks a mode the first switch does not know. It reaches the second
                    // switch's default branch, which stores 5.
                    int callRecordingValue = -1;
                    switch (callRecordingMode) {
                        case "always":
                            callRecordingValue = 0;
                            break;
                        case "on-demand":
                            callRecordingValue = 1;
                            break;
                        case "never":
                            callRecordingValue = 2;
                            break;
                        case "always-pause-resume":
                            callRecordingValue = 3;
                            break;
                        case "on-demand-user-start":
                            callRecordingValue = 4;
                            break;
                        default:
                            break;
                    }

                    switch (callRecordingValue) {
                        case 0:
                            pref.setCallRecordingOption(0);
                            break;
                        case 1:
                            pref.setCallRecordingOption(1);
                            break;
                        case 2:
                            pref.setCallRecordingOption(2);
                            break;
                        case 3:
                            pref.setCallRecordingOption(3);
                            break;
                        case 4:
                            pref.setCallRecordingOption(4);
                            break;
                        default:
                            pref.setCallRecordingOption(5);
                            break;
                    }

                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallRecordingData: " + e);
        }
    }

    /**
     * Polls the IM endpoint for waiting messages. It is skipped when the FCM token is empty,
     * because that token is sent as the secret key. Decoded text messages are saved, the UI is
     * told by broadcast, and the last id is acknowledged so the endpoint may drop what was
     * delivered.
     */
    private void getMessagesRequest() {
        try {
            if (pref.getFcmToken().isEmpty()) {
                return;
            }
            String url = UnityApplication.getImUrl();
            //Create request body
            JSONObject data = new JSONObject();
            // The body fields are request, loginid, group, secretkey and timestamp. A
            // JSONException here is only logged, and the request is still sent with whatever
            // fields were put before it.
            try {
                data.put("request", "GETMESSAGES");
                data.put("loginid", pref.getUserId());
                data.put("group", pref.getGroupOrEnterpriseName());
                data.put("secretkey", pref.getFcmToken());
                data.put("timestamp", getTimeMillis());

            } catch (JSONException e) {
                AppLogger.d(TAG, "Exception getMessagesRequest input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Get messages Request: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // The Bearer value is the DESCodec encryption of the exact JSON text that also forms
            // the body.
            headerMap.put("Authorization", "Bearer " +
                    new DESCodec().desEncrypt(data.toString()));

            // Uses OkHttp 3's RequestBody.create(MediaType, String), which encodes the text as
            // UTF-8 JSON.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    data.toString());

            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();
            ApiManger.getInstance().getMessagesRequest(requestPattern,
                    new ResponseCallback<GetMessagesModel>() {
                        @Override
                        public void onSuccess(RequestInfo requestInfo, GetMessagesModel getMessagesModel) {
                            // Only a non-null, non-empty data list is processed. Each message is
                            // decoded and saved inside its own try, so one bad message is logged
                            // and the loop goes on. After the loop come two broadcasts:
                            // immessage_broadcast refreshes the IM list and IMMESSAGE updates an
                            // open conversation. Then the id of the last element is acknowledged,
                            // even when some messages failed to decode.
                            if (getMessagesModel.getData() != null) {
                                List<GetMessagesData> getMessagesDataList = getMessagesModel.getData();
                                if (getMessagesDataList.size() > 0) {
                                    for (GetMessagesData getMessagesData
                                            : getMessagesDataList) {
                                        final Message kempMessage = kempCodec.decode(getMessagesData.getMessage());
                                        String messSrc = getMessagesData.getMessage();
                                        AppLogger.d(TAG, "getMessagesData: " + messSrc);
                                        try {

                                            if (kempMessage instanceof TextMessage ||
                                                    kempMessage instanceof TextMessage2) {
                                                // Sender and text are read through the TextMessage2
                                                // API. Any failure in this block is caught by the
                                                // per-message catch and logged.
                                                String sender = ((TextMessage2) kempMessage).getSender().toString();
                                                String text = ((TextMessage2) kempMessage).getText().toString();
                                                AppLogger.d(TAG, "sender: " + sender + " message: " + text);

                                                //Added to get the notification ID from user ID
                                                String notificationId = UnityApplication.getContext()
                                                        .getImMessageNotificationIdFromUserId(sender);
                                                //Adds directory name if exists
                                                String dirName = "";
                                                try {
                                                    // A missing directory entry or a failed lookup
                                                    // leaves the name as an empty string; the message is
                                                    // still stored.
                                                    DbManager db = DbManager.getInstance(getApplicationContext());
                                                    dirName = db.getDirectoryNameInDbFromUserId(sender);
                                                } catch (Exception e) {
                                                    //ignore
                                                }

                                                //Save to database
                                                ImMessages message = new ImMessages();
                                                // The server's message id becomes the row id. The
                                                // time is the device's current time at fetch, not
                                                // the time the message was sent.
                                                message.setId(getMessagesData.getId());
                                                message.setUserId(sender);
                                                message.setMessage(text);
                                                message.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
                                                // 0 marks a received message. Notify 0 is stored for
                                                // every fetched message.
                                                message.setSendOrReceive(0);
                                                message.setUniqueid(notificationId);
                                                message.setNotify(0);
                                                message.setName(dirName);
                                                DbManager.getInstance(getApplicationContext()).insertAllImMessages(message);

                                            } else {
                                                AppLogger.d(TAG, "Parsing error");
                                            }
                                        } catch (Exception e) {
                                            AppLogger.d(TAG, "Error in parsing message: " + e);
                                        }
                                    }
                                    //Broadcast after the DB is received, to update the ImFragment
                                    sendBroadCast("immessage_broadcast");
                                    //Force open conversation if it is already opened
                                    sendBroadCast("IMMESSAGE");
                                    //Inform Api that messages are received and it can be removed from redis
                                    receivedMessageRequest(getMessagesDataList.get(getMessagesDataList.size() - 1).getId());
                                }
                            }
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {
                            AppLogger.d(TAG, "Get messages onError: " + requestInfo.getResponseCode());
                            // A 500 reply means an IM login elsewhere. A logout broadcast then
                            // goes through notification_broadcast with type imLoggedOutBroadcast
                            // and count 0. It is skipped while isCallCountFirstTime is still true,
                            // which holds until the first call log batch has been handled.
                            if (requestInfo.getResponseCode() == 500) {
                                //already IM Logged in elsewhere, So need to Logout
                                if (!pref.isCallCountFirstTime()) {
                                    AppLogger.d(TAG, "imLoggedOutBroadcast from update service");
                                    sendBroadCast("imLoggedOutBroadcast", 0);
                                } else {
                                    AppLogger.d(TAG, "imLoggedOutBroadcast skipped for first time from update service");

                                }
                            }
                        }
                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getMessagesRequest: " + e);
        }
    }

    /**
     * Acknowledges messages up to the given id with a GETMESSAGESRECEIVED request. The body and
     * authorization follow getMessagesRequest, with the id added. The header name is lowercase,
     * which HTTP treats the same as Authorization. The reply is only logged.
     */
    private void receivedMessageRequest(int messageId) {
        try {
            String url = UnityApplication.getImUrl();
            //Create request body
            JSONObject data = new JSONObject();
            try {
                data.put("request", "GETMESSAGESRECEIVED");
                data.put("loginid", pref.getUserId());
                data.put("group", pref.getGroupOrEnterpriseName());
                data.put("secretkey", pref.getFcmToken());
                data.put("timestamp", getTimeMillis());
                data.put("id", messageId);

            } catch (JSONException e) {
                AppLogger.d(TAG, "Exception receivedMessageRequest input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Received message Request: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("authorization", "Bearer " +
                    new DESCodec().desEncrypt(data.toString()));

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    data.toString());

            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            apiManger.receivedMessageRequest(requestPattern,
                    new ResponseCallback<SuccessModel>() {

                        @Override
                        public void onSuccess(RequestInfo requestInfo, SuccessModel successModel) {

                            AppLogger.d(TAG, "Received message Request: " + successModel.getResponsecode());

                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {

                            AppLogger.d(TAG, "Received message Request onError response code:" + requestInfo.getResponseCode());
                        }
                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception receivedMessageRequest: " + e);
        }

    }

    /**
     * Activates the selected BWA location. It sends a BroadWorksAnywhereLocation document with
     * that phone number and active true to the location path. The path segment comes from
     * getEncodedNumber on the same number. A request error, an empty reply or an exception while
     * building the request all mark configuration incomplete and open the service configuration
     * screen.
     */
    private void activeBroadWorksAnyWhereRequest() {
        try {

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // The serializer writes <?xml version='1.0' encoding='UTF-8' standalone='no' ?>
                // and then the root element, with the xsi namespace given as a plain xmlns
                // attribute.
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "BroadWorksAnywhereLocation");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "phoneNumber");
                serializer.text(pref.getSelectedBroadWorksAnyWhereLocation());
                serializer.endTag("", "phoneNumber");

                serializer.startTag("", "active");
                serializer.text("true");
                serializer.endTag("", "active");

                serializer.endTag("", "BroadWorksAnywhereLocation");
                serializer.endDocument();

            } catch (Exception e) {
                // A serializer failure is only logged. The request still goes out with whatever
                // XML was written up to that point.
                AppLogger.d(TAG, "Exception activeBroadWorksAnyWhereRequest input: " + e);
            }
            String url = pref.getRedirectedServerAddress() +
                    "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere/location/%s",
                    pref.getXsiApplicationId(),
                    pref.getUserId(), getEncodedNumber(pref.getSelectedBroadWorksAnyWhereLocation()));

            AppLogger.d(TAG, "CLIENT --> SERVER Activate BWA number Request: " + url
                    + " input: " + writer.toString());


            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));

            // The body is sent with media type application/xml; and the XML text built above.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/xml;"),
                    writer.toString());


            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();
            apiManger.activeBroadWorksAnyWhereRequest(requestPattern,
                    new ResponseCallback<Object>() {

                        @Override
                        public void onSuccess(RequestInfo requestInfo, Object activeBroadWorksAnyWhereRequestModel) {

                            AppLogger.d(TAG, "Activate BWA number response code: " + requestInfo.getResponseCode());

                        }

                        // Both failure callbacks send the user back to service configuration. A
                        // success with any response code only logs it.
                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {

                            AppLogger.d(TAG, "Activate BWA number onError response code: " + requestInfo.getResponseCode());
                            //display the service configuration activity again
                            startServiceConfigurationActivity();
                        }

                        @Override
                        public void onDataNotAvailable(RequestInfo requestInfo) {
                            AppLogger.d(TAG, "Activate BWA number onError response code: " + requestInfo.getResponseCode());

                            startServiceConfigurationActivity();

                        }


                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception activeBroadWorksAnyWhereRequest: " + e);
            // An exception while building the request also reopens service configuration, just
            // like a failed request.
            startServiceConfigurationActivity();

        }
    }

    /**
     * Fetches the missed, received and placed call logs. A successful reply goes to
     * processCallLogs. On error, no logs are stored, but unread notifications are still counted so
     * the badge is refreshed.
     */
    private void getCallLogsRequest() {
        try {
            String url = pref.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/directories/calllogs",
                    pref.getXsiApplicationId(), pref.getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Get call logs Request: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));
            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .build();
            apiManger.getCallLogsRequest(requestPattern,
                    new ResponseCallback<CallLogsModel>() {

                        @Override
                        public void onSuccess(RequestInfo requestInfo, CallLogsModel callLogsModel) {
                            processCallLogs(callLogsModel);
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {
                            AppLogger.d(TAG, "Get call logs onError: " + requestInfo.getResponseCode());
                            getUnreadNotificationsFromDb();

                        }
                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getCallLogsRequest: " + e);
        }
    }

    /**
     * Sends a broadcast whose action and whose type extra are both the given tag. Receivers
     * therefore register for the tag itself, such as calllog_broadcast or immessage_broadcast.
     */
    private void sendBroadCast(String getEventTag) {
        try {
            Intent intent = new Intent(getEventTag).putExtra("type",
                    getEventTag);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception sendBroadCast: " + e);
        }

    }

    /**
     * Unlike the one-argument form, this one always uses the action notification_broadcast. The
     * tag goes in the type extra and the number in count, which is how unread counts and the IM
     * logout reach their receiver.
     */
    private void sendBroadCast(String getEventTag, int success) {
        try {
            Intent intent = new Intent("notification_broadcast");
            intent.putExtra("type",
                    getEventTag);

            intent.putExtra("count", success);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception sendBroadCast: " + e);
        }


    }

    /**
     * Queries unread notifications on an AsyncTask background thread. On the main thread, it sends
     * a notification_broadcast only when at least one is found. DbManager must return a list, not
     * null, or size() throws inside onPostExecute.
     */
    public void getUnreadNotificationsFromDb() {
        try {
            new AsyncTask<Void, Void, List<NotifyModel>>() {
                @Override
                protected List<NotifyModel> doInBackground(final Void... params) {
                    return dbManager.getUnreadNotificationsFromDb();
                }

                @Override
                protected void onPostExecute(final List<NotifyModel> notifyModelList) {
                    super.onPostExecute(notifyModelList);
                    AppLogger.d(TAG, "notifyModelSize: " + notifyModelList.size());
                    if (notifyModelList.size() > 0) {
                        sendBroadCast("notification_broadcast");
                    }
                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadNotificationsFromDb: " + e);
        }
    }

    /**
     * Counts unread voicemails off the main thread and always broadcasts the count, including
     * zero, through notification_broadcast with type unread_voicemail_broadcast. A null count
     * would fail on unboxing.
     */
    public void getUnreadVoiceMailsFromDb() {
        try {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(final Void... params) {
                    return dbManager.countUnreadVoiceMailsFromDb();
                }

                @Override
                protected void onPostExecute(final Integer voiceMailUnreadCount) {
                    super.onPostExecute(voiceMailUnreadCount);
                    AppLogger.d(TAG, "Unread voicemail count: " + voiceMailUnreadCount);
                    sendBroadCast("unread_voicemail_broadcast", voiceMailUnreadCount);
                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadVoiceMailsFromDb: " + e);
        }
    }

    /**
     * Same as the voicemail count, for call logs, with type unread_calllog_broadcast.
     */
    public void getUnreadCalllogsFromDb() {
        try {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(final Void... params) {
                    return dbManager.countUnreadCallLogsFromDb();
                }

                @Override
                protected void onPostExecute(final Integer callLogUnreadCount) {
                    super.onPostExecute(callLogUnreadCount);
                    AppLogger.d(TAG, "Unread call log count: " + callLogUnreadCount);
                    sendBroadCast("unread_calllog_broadcast", callLogUnreadCount);
                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadCalllogsFromDb: " + e);
        }
    }

    /**
     * Fetches the voicemail service status and always stores the whole reply in preferences.
     * Voicemail is enabled only when processing is exactly "Unified Voice and Email Messaging",
     * active parses as true and the voicemail tab preference is set; otherwise it is disabled. The
     * enabled flag is set before getVoiceMailListRequest runs, because that method checks the flag
     * again.
     */
    protected void getVoiceMailActive() {
        try {
            String url = pref.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/voicemessaging",
                    pref.getXsiApplicationId(), pref.getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Get Voice Mail Status Request: " + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));

            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(map)
                    .setHeaderMap(headerMap)
                    .build();
            apiManger.getVoiceMail(requestPattern,
                    new ResponseCallback<VoiceMailModel>() {

                        @Override
                        public void onSuccess(RequestInfo requestInfo, VoiceMailModel voiceMailModel) {
                            if (voiceMailModel != null) {
                                AppLogger.d(TAG, "VoiceMail active: " + voiceMailModel.getActive());

                                //Update preferences
                                String voiceMail = convertModelToString(voiceMailModel);
                                pref.storeVoiceMail(voiceMail);
                                // Boolean.parseBoolean returns true only for "true" in any letter
                                // case. null or any other text counts as false, so a missing
                                // active field disables voicemail.
                                if (Boolean.parseBoolean(voiceMailModel.getActive())) {
                                    voiceMailActive = Boolean.parseBoolean(voiceMailModel.getActive())
                                            && Boolean.parseBoolean(voiceMailModel.getAlwaysRedirectToVoiceMail());
                                }
                                if (voiceMailModel.getProcessing().equals("Unified Voice and Email Messaging")
                                        && Boolean.parseBoolean(voiceMailModel.getActive())
                                        && pref.getShowVoiceMailTab()) {
                                    pref.setIsVoiceMailEnabled(true);
                                    AppLogger.d(TAG, "Setting voiceMailActive: true");
                                    getVoiceMailListRequest();
                                } else {
                                    AppLogger.d(TAG, "Setting voiceMailActive: false");
                                    pref.setIsVoiceMailEnabled(false);

                                }
                            }
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError error) {

                            AppLogger.d(TAG, "Get Voice Mail Status Request onError: " + requestInfo.getResponseCode());

                        }
                    });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getVoiceMailActive: " + e);
        }
    }

    /**
     * Stores one call log on a new thread. An unknown call id is inserted; a known one only has
     * its name updated. With CRM logged out, or with a usable caller name, the entry goes straight
     * to the last-entry check. Otherwise the number is cleaned and looked up in the cached CRM
     * contacts, then by a remote CRM search.
     */
    private void insertAllCallLogsToDb(final CallLog callLog) {
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        // getIdifCallIdExistsCallLogDb returns null for an unknown call id, which
                        // is what selects insert over update.
                        if (dbManager.getIdifCallIdExistsCallLogDb(callLog.getCallId()) == null) {
                            dbManager.insertAllCallLogsToDb(callLog);
                            AppLogger.d(TAG, "Inserting Call log: " + callLog.toString());
                        } else {
                            dbManager.updateCallLogDb(callLog.getName(), callLog.getCallId());
                            AppLogger.d(TAG, "Updating Call log: " + callLog.toString());
                        }
                        boolean isCrmLoggedIn = pref.isCrmLoggedIn();
                        if (isCrmLoggedIn) {

                            //CRM is in logged in state
                            if (!(callLog.getName().equalsIgnoreCase("Unavailable"))
                                    && !(callLog.getName().equalsIgnoreCase("private number"))
                                    && !(callLog.getName().equalsIgnoreCase("Anonymous"))
                                    && !callLog.getName().isEmpty() && !callLog.getNumber().equals(callLog.getName())) {
                                //Either userId is available or name is available
                                checkIfLastEntry(callLog.getCallId(), lastCallLogEntry, "calllog_broadcast");
                            } else {
                                // A name that is empty, equals the number, or is Unavailable,
                                // private number or Anonymous in any case leads here. The lookup
                                // pattern is % followed by getLast6Digits of the cleaned number. A
                                // cached hit updates the log from the cache and skips the network.
                                // A miss starts a CRM search tagged from_callLog, with read state
                                // 0.
                                if (callLog.getNumber() != null) {
                                    String crmLookupNumber = replaceUnwantedCharacters(callLog.getNumber());
                                    //Check if contact is available in Crm Lookup Table
                                    CrmContactLookup crmContactLookup =
                                            dbManager.crmContactLookup("%" + getLast6Digits(crmLookupNumber));
                                    if (crmContactLookup != null) {
                                        updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callLog.getCallId());
                                    } else {
                                        crmContactLookupRequest(crmLookupNumber, crmLookupNumber,
                                                callLog.getCallId(), "from_callLog",0);
                                    }
                                }
                            }
                        } else {
                            checkIfLastEntry(callLog.getCallId(), lastCallLogEntry, "calllog_broadcast");
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting call logs to db: " + e);
                    }

                }
            };

            // Executing the tasks in another thread
            final Thread mThread = new Thread(runnable);
            // Each call log gets its own thread, and completion order across threads is not fixed.
            // Reaching lastCallLogEntry therefore means that entry was handled, not that every
            // other entry has finished.
            mThread.start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception insertAllCallLogsToDb: " + e);
        }
    }

    /**
     * Requests the voicemail message list only while voicemail is enabled in preferences, and
     * hands a successful reply to processVoiceMailList. Errors are only logged.
     */
    private void getVoiceMailListRequest() {
        try {
            if (pref.isVoiceMailEnabled()) {
                 String url = pref.getRedirectedServerAddress() + "/"
                        + String.format("%s.xsi-actions/v2.0/user/%s/voicemessagingmessages",
                        pref.getXsiApplicationId(), pref.getUserId());
                AppLogger.d(TAG, "CLIENT --> SERVER Get voice mail list Request: " + url);
                HashMap<String, String> map = new HashMap<>();
                map.put("url", url);
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", Credentials.basic(pref.getUserId(), pref.getPassword()));

                final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                        .setParamsMap(map)
                        .setHeaderMap(headerMap)

                        .build();
                apiManger.getVoiceMailListRequest(requestPattern, new ResponseCallback<VoiceMailListModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, VoiceMailListModel voiceMailListModel) {
                        processVoiceMailList(voiceMailListModel);
                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError error) {
                        AppLogger.d(TAG, "Get voice mail list onError: " + requestInfo.getResponseCode());
                    }

                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getVoiceMailListRequest: " + e);
        }
    }

    /**
     * Maps the voicemail list to VoiceMail rows on a new thread. lastVoiceLogEntry is set to the
     * last message's id before the loop, so each insert can compare against it. Each row has its
     * caller's user id and name filled from the directory when the server's values are missing or
     * placeholders, and is then stored by insertAllVoiceMailsToDb.
     */
    private void processVoiceMailList(final VoiceMailListModel voiceMailListModel) {
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (voiceMailListModel.getMessageInfoList().getMessageInfo() != null) {

                         List<MessageInfo> messageInfoList = voiceMailListModel.getMessageInfoList().getMessageInfo();
                        if (messageInfoList.size() > 0) {
                            // The last list element defines the batch end. For three messages,
                            // index 2's id becomes lastVoiceLogEntry.
                            int lastVoiceMailIdEntry = messageInfoList.size() - 1;

                            lastVoiceLogEntry = messageInfoList.get(lastVoiceMailIdEntry).getMessageId();

                            for (MessageInfo messageInfo : messageInfoList) {

                                AppLogger.d(TAG, "Api voicemail: " + messageInfo.toString());
                                VoiceMail dbModel = new VoiceMail();
                                // Both the row id and the message id take the server's message id.
                                // Later updates locate the row by either one.
                                dbModel.setId(messageInfo.getMessageId());
                                dbModel.setMessageId(messageInfo.getMessageId());
                                dbModel.setUserId((messageInfo.getCallingPartyInfo()).getUserId());
                                dbModel.setName(messageInfo.getCallingPartyInfo().getName());
                                dbModel.setNumber(messageInfo.getCallingPartyInfo().getAddress());
                                // The directory is consulted when the user id is missing or empty,
                                // when the name is missing, empty, Anonymous, private number or
                                // Unavailable, or when the number equals the name. Unlike the
                                // other checks, Unavailable is matched case-sensitively here.
                                if (dbModel.getUserId() == null
                                        || dbModel.getUserId().isEmpty() || dbModel.getName() == null
                                        || dbModel.getName().isEmpty()
                                        || dbModel.getName().equalsIgnoreCase("Anonymous")
                                        || dbModel.getName().equalsIgnoreCase("private number")
                                        || dbModel.getName().equals("Unavailable")
                                        || (dbModel.getNumber() != null && dbModel.getNumber().equals(dbModel.getName()))) {
                                    // The lookup first uses the number pattern, % plus
                                    // getLast6Digits, and falls back to a lookup by user id only
                                    // when the number gives nothing.
                                    CallDirectory callDirectory = null;
                                    if (dbModel.getNumber() != null && !dbModel.getNumber().isEmpty()) {
                                        callDirectory = dbManager.contactLookUpDirectory("%" + getLast6Digits(dbModel.getNumber()));
                                    }
                                    if (callDirectory == null && dbModel.getUserId() != null) {
                                        callDirectory = dbManager.contactLookUpDirectoryByUserId(dbModel.getUserId());
                                    }
                                    if (callDirectory != null) {
                                        // A non-empty directory user id replaces the server's
                                        // value, even when the server already had one.
                                        if (callDirectory.getUserId() != null) {
                                            if (!callDirectory.getUserId().isEmpty()) {
                                                dbModel.setUserId(callDirectory.getUserId());
                                            }
                                        }
                                        // The directory name is used only when the current name is
                                        // still a placeholder and the directory has a non-empty
                                        // name. For example, a name equal to the caller's number
                                        // is replaced by the directory name.
                                        if ((dbModel.getName() == null || dbModel.getName().equalsIgnoreCase("Unavailable")
                                                || dbModel.getName().equalsIgnoreCase("Anonymous")
                                                || dbModel.getName().equalsIgnoreCase("private number")
                                                || dbModel.getName().isEmpty()
                                                || (dbModel.getNumber() != null && dbModel.getNumber().equals(dbModel.getName())))
                                                && (callDirectory.getName() != null && !callDirectory.getName().isEmpty())) {
                                            dbModel.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                // The server time is parsed as milliseconds since the epoch.
                                dbModel.setTime(new Date(Long.parseLong(messageInfo.getTime())));
                                dbModel.setDuration(messageInfo.getDuration());
                                dbModel.setNotify(0);
                                // Any non-null read element marks the voicemail read. Its content
                                // is not inspected.
                                if (messageInfo.getRead() != null) {
                                    dbModel.setIsRead(1);
                                } else {
                                    dbModel.setIsRead(0);
                                }

                                AppLogger.d(TAG, "Db voicemail: " + dbModel.toString());
                                insertAllVoiceMailsToDb(dbModel);
                            }
                        }
                    }
                }
            };

            // Executing the tasks in another thread
            final Thread mThread = new Thread(runnable);
            mThread.start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in processVoiceMailList: " + e);
        }
    }

    /**
     * Upserts one voicemail on a new thread: an unknown message id is inserted, and a known one
     * has its name and read flag updated. After that, the CRM step mirrors the call log path, with
     * null-safe name checks. It passes the read flag through, so a later CRM update keeps the read
     * state.
     */
    private void insertAllVoiceMailsToDb(final VoiceMail voiceMail) {
        try {
            AppLogger.d(TAG, "In insertAllVoiceMailsToDb");
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {


                        // The row is found by message id but updated by id. processVoiceMailList
                        // sets both to the same server message id.
                        if (dbManager.getmessageIdifExistsinVoiceMailDb(voiceMail.getMessageId()) == null) {
                            dbManager.insertAllVoiceMail(voiceMail);
                        } else {
                            dbManager.updateVoiceMailDb(voiceMail.getName(), voiceMail.getId()
                                    , voiceMail.getIsRead());
                        }
                    } catch (Exception e) {

                        AppLogger.d(TAG, "Exception while inserting voice mails to db: " + e);
                    }
                    // The CRM step runs even when the database write failed, because the catch
                    // above does not return.
                    boolean isCrmLoggedIn = pref.isCrmLoggedIn();

                    if (isCrmLoggedIn) {
                        //CRM is in logged in state
                        if (voiceMail.getName() != null && !(voiceMail.getName().equalsIgnoreCase("Unavailable"))
                                && !(voiceMail.getName().equalsIgnoreCase("private number"))
                                && !(voiceMail.getName().equalsIgnoreCase("Anonymous"))
                                && !voiceMail.getName().isEmpty()
                                && (voiceMail.getNumber() == null
                                || !voiceMail.getNumber().equals(voiceMail.getName()))) {

                            checkIfLastEntry(voiceMail.getMessageId(), lastVoiceLogEntry, "voicemail_broadcast");
                        } else {
                            // A voicemail with a placeholder name and no number gets neither a CRM
                            // lookup nor a last-entry check.
                            if (voiceMail.getNumber() != null) {
                                //Check if contact is available in Crm Lookup Table
                                String crmLookupNumber = replaceUnwantedCharacters(voiceMail.getNumber());
                                AppLogger.d(TAG, "crmLookupNumber: " + voiceMail.getNumber());
                                CrmContactLookup crmContactLookup =
                                        dbManager.crmContactLookup("%" + getLast6Digits(crmLookupNumber));

                                if (crmContactLookup != null) {
                                    updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), voiceMail.getId()
                                            , voiceMail.getIsRead());
                                } else {
                                    //start Sync CRM call
                                    crmContactLookupRequest(crmLookupNumber, crmLookupNumber,
                                            voiceMail.getId(), "from_voiceMail",voiceMail.getIsRead());

                                }

                            }

                        }
                    } else {
                        checkIfLastEntry(voiceMail.getMessageId(), lastVoiceLogEntry, "voicemail_broadcast");
                    }
                }
            };

            // Executing the tasks in another thread
            final Thread mThread = new Thread(runnable);
            mThread.start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllVoiceMailsToDb: " + e);
        }
    }

    /**
     * Writes a CRM name and id into one voicemail on a background thread, keeping its read flag.
     * Only after the write, on the main thread, does it test whether this was the last voicemail.
     */
    private void updateCrmVoiceMailDb(final String name, final String crmId, final String id, final int isRead) {
        try {

            AppLogger.d(TAG, "In updateCrmVoiceMailDb");
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    try {

                        dbManager.updateCrmVoiceMailDb(name, crmId, id, isRead);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while updating crm call logs to db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void success) {
                    super.onPostExecute(success);
                    checkIfLastEntry(id, lastVoiceLogEntry, "voicemail_broadcast");

                }
            }.execute();


        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateCrmVoiceMailDb: " + e);
        }

    }

    /**
     * Marks every stored call log read. It is used only on the first call log batch, so that
     * history is not counted as unread.
     */
    private void clearAllCallLogsasReadFromDb() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    dbManager.setAllCallLogsAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(final Void success) {
                    super.onPostExecute(success);

                }
            }.execute();


        } catch (Exception e) {
            AppLogger.d(TAG, "Exception clearAllCallLogsasReadFromDb: " + e);
        }

    }

    /**
     * Marks every stored voicemail read. It is used only on the first voicemail batch.
     */
    private void clearAllVoiceMailsasReadFromDb() {
        try {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    dbManager.setAllVoiceMailAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(final Void success) {
                    super.onPostExecute(success);

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception clearAllVoiceMailsasReadFromDb: " + e);
        }

    }

    /**
     * Builds CallLog rows from the missed, received and placed groups and stores each one through
     * insertAllCallLogsToDb, which starts a thread per entry. The type is the lowercase group
     * name. The name falls back to the directory entry when it is a placeholder. The last entry of
     * the batch is the last placed call, else the last received, else the last missed.
     */
    private void processCallLogs(final CallLogsModel callLogsModel) {
        AppLogger.d(TAG, "Processing  call logs");
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (callLogsModel != null) {
                        // Each group object must be non-null; only a null entry list inside a
                        // group is skipped.
                        if (callLogsModel.getMissed().getCallLogsEntry() != null) {
                            for (CallLogsEntry callLogsEntry : callLogsModel.getMissed().getCallLogsEntry()) {

                                CallLog dbModel = new CallLog();
                                // The directory is looked up with % plus getLast6Digits of the
                                // entry's phone number. A match supplies the user id, with id type
                                // userId, and, for placeholder names, the name.
                                CallDirectory callDirectory =
                                        dbManager.contactLookUpDirectory(
                                                "%" + getLast6Digits(callLogsEntry.getPhoneNumber()));


                                dbModel.setName(callLogsEntry.getName());
                                dbModel.setId(callLogsEntry.getCallLogId());
                                dbModel.setCallId(callLogsEntry.getCallLogId());
                                dbModel.setNumber(callLogsEntry.getPhoneNumber());
                                // Server times are converted by getDateTimeMsCL.
                                dbModel.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                                dbModel.setType("Missed".toLowerCase());
                                dbModel.setNotify(0);
                                if (callDirectory != null) {
                                    if (callDirectory.getUserId() != null) {
                                        if (!callDirectory.getUserId().isEmpty()) {
                                            dbModel.setUserId(callDirectory.getUserId());
                                            dbModel.setIdType("userId");
                                        }

                                    }
                                    // The same placeholder test appears in all three groups:
                                    // Unavailable, Anonymous or private number in any case, an
                                    // empty name, or a number equal to the name. Only then does a
                                    // non-empty directory name replace the server's name.
                                    if (callLogsEntry.getName().equalsIgnoreCase("Unavailable")
                                            || callLogsEntry.getName().equalsIgnoreCase("Anonymous")
                                            || callLogsEntry.getName().equalsIgnoreCase("private number")
                                            || callLogsEntry.getName().isEmpty() || dbModel.getNumber().equals(dbModel.getName())) {
                                        if (callDirectory.getName() != null
                                                && !callDirectory.getName().isEmpty()) {
                                            dbModel.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                insertAllCallLogsToDb(dbModel);
                            }
                        }

                        if (callLogsModel.getReceived().getCallLogsEntry() != null) {

                            for (CallLogsEntry callLogsEntry : callLogsModel.getReceived().getCallLogsEntry()) {
                                CallLog dbModel = new CallLog();

                                CallDirectory callDirectory =
                                        dbManager.contactLookUpDirectory(
                                                "%" + getLast6Digits(callLogsEntry.getPhoneNumber()));


                                dbModel.setName(callLogsEntry.getName());
                                dbModel.setId(callLogsEntry.getCallLogId());
                                dbModel.setCallId(callLogsEntry.getCallLogId());

                                dbModel.setNumber(callLogsEntry.getPhoneNumber());
                                dbModel.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                                dbModel.setType("Received".toLowerCase());
                                dbModel.setNotify(0);
                                if (callDirectory != null) {
                                    if (callDirectory.getUserId() != null) {
                                        if (!callDirectory.getUserId().isEmpty()) {
                                            dbModel.setUserId(callDirectory.getUserId());
                                            dbModel.setIdType("userId");
                                        }

                                    }
                                    if (callLogsEntry.getName().equalsIgnoreCase("Unavailable") ||
                                            callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                                            callLogsEntry.getName().equalsIgnoreCase("private number")
                                            || callLogsEntry.getName().isEmpty() || dbModel.getNumber().equals(dbModel.getName())) {
                                        if (callDirectory.getName() != null
                                                && !callDirectory.getName().isEmpty()) {
                                            dbModel.setName(callDirectory.getName());
                                        }
                                    }
                                }
                                insertAllCallLogsToDb(dbModel);
                            }
                        }

                        if (callLogsModel.getPlaced().getCallLogsEntry() != null) {
                            // With placed calls present, the last placed entry's id becomes
                            // lastCallLogEntry before the placed rows are stored.
                            int lastEntryIndex = callLogsModel.getPlaced().getCallLogsEntry().size() - 1;
                            lastCallLogEntry = callLogsModel.getPlaced().getCallLogsEntry().get(lastEntryIndex).getCallLogId();
                            for (CallLogsEntry callLogsEntry : callLogsModel.getPlaced().getCallLogsEntry()) {
                                CallLog dbModel = new CallLog();
                                CallDirectory callDirectory =
                                        dbManager.contactLookUpDirectory(
                                                "%" + getLast6Digits(callLogsEntry.getPhoneNumber()));


                                dbModel.setName(callLogsEntry.getName());
                                dbModel.setId(callLogsEntry.getCallLogId());
                                dbModel.setCallId(callLogsEntry.getCallLogId());
                                dbModel.setNumber(callLogsEntry.getPhoneNumber());
                                dbModel.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                                dbModel.setType("Placed".toLowerCase());
                                dbModel.setNotify(0);

                                if (callDirectory != null) {
                                    if (callDirectory.getUserId() != null) {
                                        if (!callDirectory.getUserId().isEmpty()) {
                                            dbModel.setUserId(callDirectory.getUserId());
                                            dbModel.setIdType("userId");

                                        }

                                    }
                                    if (callLogsEntry.getName().equalsIgnoreCase("Unavailable") ||
                                            callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                                            callLogsEntry.getName().equalsIgnoreCase("private number")
                                            || callLogsEntry.getName().isEmpty() || dbModel.getNumber().equals(dbModel.getName())) {
                                        if (callDirectory.getName() != null
                                                && !callDirectory.getName().isEmpty()) {
                                            dbModel.setName(callDirectory.getName());
                                        }
                                    }

                                }
                                insertAllCallLogsToDb(dbModel);
                            }
                        }
                        //if there are no placed calls in the logs then the last entry can be received or missed
                        else {
                            // Without placed calls, the last received entry is preferred over the
                            // last missed one. For example, with no placed calls, received r1 and
                            // r2, and missed m1, lastCallLogEntry becomes r2.
                            if (callLogsModel.getReceived().getCallLogsEntry() != null) {
                                int lastEntryIndex = callLogsModel.getReceived().getCallLogsEntry().size() - 1;
                                lastCallLogEntry = callLogsModel.getReceived().getCallLogsEntry().get(lastEntryIndex).getCallLogId();
                                AppLogger.d(TAG, "lastCallLogEntry : " + lastCallLogEntry);
                            } else if (callLogsModel.getMissed().getCallLogsEntry() != null) {
                                int lastEntryIndex = callLogsModel.getMissed().getCallLogsEntry().size() - 1;
                                lastCallLogEntry = callLogsModel.getMissed().getCallLogsEntry().get(lastEntryIndex).getCallLogId();
                                AppLogger.d(TAG, "lastCallLogEntry : " + lastCallLogEntry);
                            }

                        }
                }

                }
            };

            // Executing the tasks in another thread
            final Thread mThread = new Thread(runnable);
            mThread.start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in processCallLogs: " + e);
        }
    }

    /**
     * Writes a CRM name and id into one call log on a background thread. Callers pass the CRM id
     * as the second argument. After the write, it tests on the main thread whether this was the
     * last call log.
     */
    private void updateCrmCallLogDb(final String name, final String userId, final String callId) {

        AppLogger.d(TAG, "In updateCrmCallLogDb");
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    try {

                        dbManager.updateCrmCallLogDb(name, userId, callId);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while updating crm call logs to db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void success) {
                    super.onPostExecute(success);

                    checkIfLastEntry(callId, lastCallLogEntry, "calllog_broadcast");

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateCrmCallLogDb: " + e);
        }

    }

    /**
     * Searches the CRM for a phone number and names the matching call log or voicemail.
     * replacedNumber is the full cleaned number and searchTxt the text actually searched. A search
     * with no records is retried with a shorter suffix. A search that ends without a match, or
     * fails, still runs the last-entry check, so the batch broadcasts are not lost.
     */
    private void crmContactLookupRequest(final String replacedNumber, final String searchTxt,
                                         final String callId, final String fromMethod, final int isRead) {

        try {
            AppLogger.d(TAG, "crmContactLookupRequest: searchedNumber: " + replacedNumber);

            boolean isCrmLoggedIn = pref.isCrmLoggedIn();
            if (!isCrmLoggedIn) {
                return;
            }

            // CRM logged out or an Unavailable number ends the lookup at once, without a
            // last-entry check.
            if (searchTxt.equalsIgnoreCase("Unavailable")) {
                return;
            }
            //this is for sip numbers
            String modifiedSearchNumber = searchTxt;
            String searchedNumberPrevious = replacedNumber;
            // SIP addresses are reduced to the part between the first colon and the next @, then
            // cleaned. Restricted and voicemail addresses, or an empty result, end the lookup.
            // Setting both numbers to the reduced value makes this first search a full match
            // rather than a suffix.
            if (searchTxt.contains("sip:")) {
                if (searchTxt.contains("sip:Restricted") || searchTxt.contains("sip:voicemail")) {
                    return;
                }
                modifiedSearchNumber = StringUtils.substringBetween(searchTxt, ":", "@");
                modifiedSearchNumber = replaceUnwantedCharacters(modifiedSearchNumber);
                if (modifiedSearchNumber == null || modifiedSearchNumber.isEmpty()) {
                    return;
                }
                searchedNumberPrevious = modifiedSearchNumber;

            }
            AppLogger.d(TAG, "crmContactLookupRequest: modifiedSearchNumber: " + modifiedSearchNumber);
            //Soql Query
            final XmlSerializer serializer = Xml.newSerializer();
            final StringWriter writer = new StringWriter();
            try {
                // The search string has the form FIND {number} IN Phone FIELDS RETURNING, followed
                // by the chosen objects.
                String searchString1 = "FIND {";
                //shortened numbers are searched with a leading wildcard
                if (!modifiedSearchNumber.equals(searchedNumberPrevious)) {
                    // When the searched text differs from the full number, it is a shortened
                    // suffix, so it gets a leading * wildcard; for example FIND {*23456789}.
                    searchString1 = searchString1 + "*";
                }

                searchString1 = searchString1 + modifiedSearchNumber + "} IN Phone FIELDS RETURNING ";
                boolean isRequestAdded = false;
                // Contacts and leads are included according to preferences, with " , " between
                // items. The include-contacts setting also adds Account (Id, Name, Phone). With
                // both enabled, the order is Contact, Lead, Account.
                if (pref.isIncludeContacts()) {
                    searchString1 = searchString1 +
                            "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
                    isRequestAdded = true;
                }

                if (pref.isIncludeLeads()) {
                    if (isRequestAdded) {
                        searchString1 = searchString1 + " , ";
                    }
                    searchString1 = searchString1 + "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";
                    isRequestAdded = true;
                }
                if (pref.isIncludeContacts()) {
                    if (isRequestAdded) {
                        searchString1 = searchString1 + " , ";
                    }
                    searchString1 = searchString1 + "Account (Id, Name, Phone)";
                }
                // The search string is wrapped in a SOAP envelope whose SessionHeader carries the
                // stored CRM session id. The search element uses the partner namespace.
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "soap:Envelope");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.startTag("", "soap:Header");
                serializer.startTag("", "SessionHeader");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "sessionId");
                serializer.text(pref.getCrmLoginSessionId());
                serializer.endTag("", "sessionId");
                serializer.endTag("", "SessionHeader");
                serializer.endTag("", "soap:Header");
                serializer.startTag("", "soap:Body");
                serializer.startTag("", "search");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "searchString");

                serializer.text(searchString1);
                serializer.endTag("", "searchString");
                serializer.endTag("", "search");
                serializer.endTag("", "soap:Body");
                serializer.endTag("", "soap:Envelope");
                serializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in crmContactLookupRequest input: " + e);
            }
            final String finalModifiedSearchNumber = modifiedSearchNumber;
            final String finalSearchedNumberPrevious = searchedNumberPrevious;
            final String url = pref.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER CRM Contact Lookup Request: " + url);
            final HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("url", url);
            final HashMap<String, String> header = new HashMap<>();
            header.put("Content-type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects a SOAPAction header; its value here is an empty quoted string.
            header.put("SOAPAction", "\"\"");
            final RequestBody body = RequestBody.create(
                    MediaType.parse("text/xml; charset=utf-8"),
                    writer.toString());
            final RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(requestParams)
                    .setHeaderMap(header)
                    .build();
            apiManger.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMSearchModel crmSearchModel) {

                    // The reply must carry a result object. A non-empty record list goes to
                    // manageCrmSearchData.
                    if (crmSearchModel.getResult().getSearchRecordss() != null
                            && crmSearchModel.getResult().getSearchRecordss().size() > 0) {
                        AppLogger.d(TAG, "CRM look up response size: " + crmSearchModel.getResult()
                                .getSearchRecordss().size());

                        manageCrmSearchData(crmSearchModel.getResult().getSearchRecordss(),
                                finalSearchedNumberPrevious, finalModifiedSearchNumber,
                                callId, fromMethod, isRead);
                    } else {
                        // No records: a number longer than eight characters is retried with
                        // getLastDigits(number, 8), and one of exactly eight with
                        // getLastDigits(number, 7). The full number is kept for storage. If
                        // getLastDigits returns trailing characters, a ten-digit number is
                        // searched in full, then as its last eight, then its last seven, after
                        // which the last-entry check runs.
                        if (finalModifiedSearchNumber.length() > 8) {
                            crmContactLookupRequest(finalSearchedNumberPrevious, getLastDigits(finalModifiedSearchNumber, 8),
                                    callId, fromMethod,isRead);
                        }
                        else if (finalModifiedSearchNumber.length() > 7) {
                            crmContactLookupRequest(finalSearchedNumberPrevious, getLastDigits(finalModifiedSearchNumber, 7),
                                    callId, fromMethod,isRead);
                        } else {
                            checkIfLastLookedUpEntry(callId, fromMethod);
                        }


                    }

                }

                // Transport errors and CRM faults both end the lookup through
                // checkIfLastLookedUpEntry, so the batch can still finish.
                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "CRM Contact Lookup Request onError.");
                    checkIfLastLookedUpEntry(callId, fromMethod);

                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault error) {
                    AppLogger.d(TAG, "CRM Contact Lookup Request onErrorCrm: "
                            + error.getFaultstring() + " responseCode: " +
                            requestInfo.getResponseCode());
                    checkIfLastLookedUpEntry(callId, fromMethod);
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmContactLookupRequest:" + e);
        }

    }

    /**
     * Chooses which CRM record names the entry. A single record is used directly. Several records
     * for a full-number search take the first. Several for an eight- or seven-character suffix are
     * narrowed by findMatch against longer suffixes of the full number. Any other length with
     * several records stores nothing and runs no last-entry check.
     */
    private void manageCrmSearchData(final List<searchRecords> searchRecordss,
                                     final String replacedNumber,
                                     final String searchedNumber, final String callId,
                                     final String fromMethod, final int isRead) {
        try {
            if (searchRecordss.size() == 1) {
                // The record's CRM id serves as both the cache row id and the CRM id. Its name is
                // the record's name, or else first and last name joined by a space.
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());
                if (searchRecordss.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordss.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " "
                            + searchRecordss.get(0).getLastName());
                }
                // The cache stores the full cleaned number, not the searched suffix, so later
                // suffix lookups in the cache can find it.
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordss.get(0).getType());
                if (searchRecordss.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookup);
                updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(),
                        callId, fromMethod, isRead);
                AppLogger.d(TAG, "toCrmDb searchRecordss.size() == 1: "
                        + crmContactLookup.getName() + " " + replacedNumber);
            } else {
                // Equal lengths mean the search used the whole number, so any of the records
                // matches equally and the first is taken.
                int searchedNumberLength = searchedNumber.length();
                int replacedNumberLength = replacedNumber.length();
                if (searchedNumberLength == replacedNumberLength) {
                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                    crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());
                    if (searchRecordss.get(0).getName() != null) {
                        crmContactLookup.setName(searchRecordss.get(0).getName());
                    } else {
                        crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " "
                                + searchRecordss.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(searchRecordss.get(0).getType());
                    if (searchRecordss.get(0).getAccountId() != null) {
                        crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());
                    }
                    insertAllCrmContactsToDb(crmContactLookup);
                    updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(),
                            callId, fromMethod, isRead);
                    AppLogger.d(TAG, "toCrmDb searchedNumberLength == replacedNumberLength: "
                            + crmContactLookup.getName() + " " + replacedNumber);
                } else {
                    //Logic to check dual directory;
                    if (searchedNumberLength == 8) {
                        //search 8 digit number matched several records, narrow down with longer suffixes
                        findMatch(searchRecordss, replacedNumber, 9, 11, callId, fromMethod, isRead);
                    } else if (searchedNumberLength == 7) {
                        //search 7 digit number matched several records, narrow down with longer suffixes
                        findMatch(searchRecordss, replacedNumber, 8, 10, callId, fromMethod, isRead);

                    }

                }

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageCrmSearchData: " + e);
        }


    }

    /**
     * Caches a CRM contact on a background thread. Later call logs and voicemails with the same
     * number suffix are then named from the cache without a search.
     */
    private void insertAllCrmContactsToDb(final CrmContactLookup crmContactLookup) {
        AppLogger.d(TAG, "In insertAllCrmCallLogsToDb");
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    try {
                        dbManager.insertAllCrmContacts(crmContactLookup);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting crm call logs to db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void success) {
                    super.onPostExecute(success);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllCrmContactsToDb: " + e);
        }


    }

    /**
     * Narrows several CRM records to one by comparing the last i digits of the full number with
     * each record's mobile or phone ending. No match falls back to the first of all records.
     * Exactly one match is used. Several matches retry with i + 1 while i is at most max, so the
     * deepest pass compares max + 1 digits and then takes the first match.
     */
    private void findMatch(List<searchRecords> searchRecordss, String replacedNumber,
                           int i, int max,
                           String callId, String fromMethod, int isRead) {
        try {
            ArrayList<searchRecords> tempSearchRecordList = new ArrayList<>();
            for (searchRecords item : searchRecordss) {
                if ((item.getMobilePhone() != null && item.getMobilePhone().endsWith(getLastDigits(replacedNumber, i)))
                        || (item.getPhone() != null && item.getPhone().endsWith(getLastDigits(replacedNumber, i)))) {
                    tempSearchRecordList.add(item);
                }
            }
            // No record ends with these digits, so the first record of the original result is
            // stored.
            if (tempSearchRecordList.size() == 0) {
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());
                if (searchRecordss.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordss.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " "
                            + searchRecordss.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordss.get(0).getType());
                if (searchRecordss.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookup);
                updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(),
                        callId, fromMethod, isRead);
                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max+"tempSearchRecordList.size() == 0: "
                        + crmContactLookup.getName() + " " + replacedNumber);
            } else if (tempSearchRecordList.size() == 1) {
                //No duplicate entries in crm
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                // A single record survives the filter, and it names the entry.
                crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                if (tempSearchRecordList.get(0).getName() != null) {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                } else {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " "
                            + tempSearchRecordList.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                if (tempSearchRecordList.get(0).getAccountId() != null) {
                    crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());
                }
                insertAllCrmContactsToDb(crmContactLookup);
                updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(),
                        callId, fromMethod, isRead);
                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max+"tempSearchRecordList.size() == 1: "
                        + crmContactLookup.getName() + " " + replacedNumber);
            }

            else if (tempSearchRecordList.size() > 1) {
                //Duplicate entry found
                if (i <= max) {
                    // Example: an eight-character search enters with i 9 and max 11. If two
                    // records still end with the same nine digits, i becomes 10, and so on up to
                    // 12.
                    findMatch(searchRecordss, replacedNumber, i + 1, max, callId, fromMethod, isRead);
                }else {

                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                    crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                    if (searchRecordss.get(0).getName() != null) {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                    } else {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " "
                                + searchRecordss.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                    if (searchRecordss.get(0).getAccountId() != null) {
                        crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());
                    }
                    insertAllCrmContactsToDb(crmContactLookup);
                    updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(),
                            callId, fromMethod, isRead);
                    AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max+" i > max "+"tempSearchRecordList.size() == 1: "
                            + crmContactLookup.getName() + " " + replacedNumber);
                }

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in findMatch: " + e);
        }

    }


    /**
     * Sets the moderator pin on the stored conference with the given id. The list is rewritten
     * even when no entry matches.
     */
    private void updateConferenceBridgeData(String conferenceId, String moderatorPin) {
        try {
            List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
            for (ConferenceBridgeModel conferenceBridgeModel
                    : conferenceBridgeModelList) {
                if (conferenceBridgeModel.getConferenceId().contentEquals(conferenceId)) {
                    conferenceBridgeModel.setModeratorPin(moderatorPin);
                    break;
                }
            }
            saveConferenceBridgeList(conferenceBridgeModelList);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateConferenceBridgeData: " + e);
        }

    }

    /** A CRM lookup that found no record or failed: the call log or voicemail list may be refreshed now. */
    private void checkIfLastLookedUpEntry(String id, String fromMethod) {
        // Only from_voiceMail routes to the voicemail batch; every other tag, including
        // from_callLog, is checked against the call log batch.
        if (fromMethod.equals("from_voiceMail")) {
            checkIfLastEntry(id, lastVoiceLogEntry, "voicemail_broadcast");
        } else {
            checkIfLastEntry(id, lastCallLogEntry, "calllog_broadcast");
        }
    }

    /**
     * Compares an entry's id with the current batch-end id and, on a match, runs pruning and
     * broadcasts under the given tag, which is the third parameter. A null entry id throws and is
     * only logged. No match does nothing.
     */
    private void checkIfLastEntry(String lastId, String currentLastId, String fromMethod) {
        try {
            if (lastId.equals(currentLastId)) {
                AppLogger.d(TAG, "LastEntryId reached. Fetching Db");
                deleteOldCallLogsFromDb( fromMethod);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkIfLastEntry: " + e);
        }

    }

    /**
     * Routes a CRM name and id to the call log or voicemail update by tag. An unknown tag does
     * nothing, so that entry never reaches a last-entry check.
     */
    private void updateDbWithCrm(String name, String crmId, final String itemId, String fromMethod,final int isRead) {
        try {
            switch (fromMethod) {
                case "from_callLog":
                    updateCrmCallLogDb(name, crmId, itemId);
                    AppLogger.d(TAG, "Updated in Crm data VoiceMail Db");
                    break;
                case "from_voiceMail":
                    updateCrmVoiceMailDb(name, crmId, itemId, isRead);

                    AppLogger.d(TAG, "Updated in Crm data CallLog Db");
                    break;
            }


        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateDbWithCrm: " + e);

        }
    }

    /**
     * Runs once per batch end. For the call log tag, it first asks DbManager to delete old call
     * logs with the value 60, in the background. Then, on the main thread, it broadcasts the tag,
     * refreshes the matching unread count and, last, the unread notifications.
     */
    private void deleteOldCallLogsFromDb(final String getEventTag) {
        try {

            AppLogger.d(TAG, "In deleteCallLogsFromDb");
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    if ((getEventTag).equalsIgnoreCase("calllog_broadcast")) {
                        try {

                            dbManager.deleteOldCallLogsFromDb(60);
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception while deleting call logs from db: " + e);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void success) {
                    super.onPostExecute(success);
                    sendBroadCast(getEventTag);
                    if ("calllog_broadcast".equals(getEventTag)) {
                        // On the first call log batch, no unread count is sent. Every stored log
                        // is marked read and the first-time flag is cleared, so later batches and
                        // the IM logout handling use the normal path.
                        if (!pref.isCallCountFirstTime()) {
                            getUnreadCalllogsFromDb();

                        } else {
                            AppLogger.d(TAG, "Setting call logs for the first time as read");
                            clearAllCallLogsasReadFromDb();
                            pref.setCallCountFirstTime(false);
                        }
                    } else if ("voicemail_broadcast".equals(getEventTag)) {
                        // AsyncTask.execute runs tasks one at a time in order. Marking voicemails
                        // read therefore finishes before the unread count below is taken, so the
                        // first batch reports zero.
                        if (pref.isVoiceMailforFirstTime()) {
                            AppLogger.d(TAG, "Setting voicemails for the first time as read");
                            clearAllVoiceMailsasReadFromDb();
                            pref.setIsVoiceMailforFirstTime(false);
                        }
                        getUnreadVoiceMailsFromDb();

                    }
                    getUnreadNotificationsFromDb();

                }
            }.execute();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteCallLogsFromDb: " + e);
        }
    }


    /**
     * Marks configuration incomplete and opens the service configuration screen. NEW_TASK is
     * required to start an activity from a non-activity context, and together with CLEAR_TASK it
     * replaces the existing task, so the user cannot go back to the previous screens.
     */
    private void startServiceConfigurationActivity() {
        try {
            pref.setIsConfigurationComplete(false);
            AppLogger.d(TAG, "Starting service configuration activity");
            Intent intent = new Intent(context, ServiceConfigurationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startServiceConfigurationActivity: " + e);
        }
    }

    /**
     * A license is valid unless its type is Nil or None in any letter case, or empty. A null type
     * throws, and doWork's inner catch then skips fetching.
     */
    private boolean haveValidLicense() {
        boolean validLicense = false;
        String licenseType = pref.getLicenseType();
        AppLogger.d(TAG, "License type: " + licenseType);
        if (!(licenseType.equalsIgnoreCase("Nil")
                || licenseType.equalsIgnoreCase("None")
                || licenseType.isEmpty())) {
            validLicense = true;
        }
        return validLicense;
    }


}
