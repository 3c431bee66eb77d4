/*
 * Pulls the user's call logs and, when voicemail is enabled, the voicemail list from the telephony
 * server, then stores each entry in the local database. Caller names are filled in from the local
 * directory, from a cached CRM table or from a live CRM SOAP search. doWork only issues the
 * requests. Response callbacks hand the results to background threads, and each entry is written
 * on its own thread before any CRM step. lastEntryId and lastVoiceMailEntryId hold the id of the
 * final entry of the current batch. When an entry with that id reaches checkIfLastEntry, old call
 * logs are pruned, broadcasts announce the refreshed data and unread counts, and updateOneTimeWork
 * is called with this worker's request id.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;

import androidx.work.WorkerParameters;

import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsEntry;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesData;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.MessageInfo;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.VoiceMailListModel;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.data.remote.ApiManger;
import com.ralmerix.unity.mobile.android.ui.base.BaseWorker;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;

import java.io.StringWriter;
import java.net.HttpURLConnection;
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
 * One instance serves one run of the work request. The mutable fields below are shared by the
 * threads and AsyncTasks that the run starts.
 */
public class NotificationUpdateWorker extends BaseWorker {

    private Context context;

    private PreferenceManager preferenceManager;

    private ApiManger apiManger;

    private DbManager dbManager;

    /**
     * This is the work request id as a string. getUnreadNotificationsFromDb hands it to
     * updateOneTimeWork, and that code runs from AsyncTask callbacks outside doWork.
     */
    private String oneTimeWorkRequestId = "";

    private String TAG = "NotificationUpdateWorker";

    /**
     * Turns each raw IM payload fetched by getMessagesRequest into a Message subtype.
     */
    private ClientKempCodec kempCodec = new ClientKempCodec();

    /**
     * Holds the call-log id of the final entry of the current call-log batch, as chosen in
     * processCallLogs. checkIfLastEntry compares each finished entry's id with it to decide when
     * to prune and broadcast.
     */
    private String lastEntryId = "";

    /**
     * Plays the same role for voicemail: it holds the message id of the last entry in the fetched
     * list. processVoiceMailList sets it before any entry is handed on.
     */
    private String lastVoiceMailEntryId = "";

    public NotificationUpdateWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
        // The id is captured here because it is needed later, after the request callbacks and
        // AsyncTasks have run.
        this.oneTimeWorkRequestId = workerParams.getId().toString();
    }

    /**
     * The singletons are fetched here and not in the constructor. Any exception during setup or
     * request dispatch turns the run into a failure. Otherwise the run reports success once
     * startFetching returns. Call logs and voicemails are parsed and stored on threads started
     * from the response callbacks, so the Result does not say whether any entry was stored.
     */
    @Override
    public Result doWork() {
        try {
            AppLogger.d(TAG, "Starting notification update worker");
            preferenceManager = PreferenceManager.getInstance();
            apiManger = ApiManger.getInstance();
            dbManager = DbManager.getInstance(context);

            // Without a network nothing is fetched, and the run still reports success.
            if (isNetworkAvailable())
                startFetching();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in doWork: " + e);
            return Result.failure();
        }
        return Result.success();
    }

    private void startFetching() {
        try {
            // Call logs are requested first, but the two fetches are independent. Each keeps its
            // own last-entry id and broadcast type, so neither waits for the other.
            getCallLogsRequest();

            // getCallLogsRequest catches its own exceptions, so the voicemail request is still
            // issued when the call-log request fails to build.
            getVoiceMailListRequest();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startFetching: " + e);
        }
    }

    /**
     * Fetches pending IM messages from the IM server. It needs a non-empty FCM token, which is
     * sent as the secretkey. With no token it returns without making a request.
     */
    private void getMessagesRequest() {
        try {
            if (preferenceManager.getFcmToken().isEmpty()) {
                return;
            }

            String url = UnityApplication.getImUrl();

            // A JSONException while filling the fields is only logged. The request still goes out
            // with whatever fields were added before it.
            JSONObject input = new JSONObject();
            try {
                input.put("request", "GETMESSAGES");
                input.put("loginid", preferenceManager.getUserId());
                input.put("group", preferenceManager.getGroupOrEnterpriseName());
                input.put("secretkey", preferenceManager.getFcmToken());
                input.put("timestamp", getTimeMillis());
            } catch (JSONException exception) {
                AppLogger.d(TAG, "Exception getMessagesRequest input: " + exception);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Get messages Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // The same JSON text is sent twice: DES-encrypted inside the Bearer token, and in
            // plain form as the body. Both are built from input after every field has been put.
            headerMap.put("Authorization", "Bearer " + new DESCodec().desEncrypt(input.toString()));

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), input.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            ApiManger.getInstance().getMessagesRequest(requestPattern, new ResponseCallback<GetMessagesModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetMessagesModel getMessagesModel) {
                    // A null or empty data list ends the callback with no broadcast and no
                    // acknowledgement.
                    if (getMessagesModel.getData() != null) {
                        List<GetMessagesData> getMessagesDataList = getMessagesModel.getData();
                        if (getMessagesDataList.size() > 0) {
                            for (GetMessagesData getMessagesData : getMessagesDataList) {
                                // Each message is decoded and stored on its own. A failure on one
                                // item is caught inside the loop, so the rest of the batch is
                                // still processed.
                                Message msg = kempCodec.decode(getMessagesData.getMessage());
                                AppLogger.d(TAG, "getMessagesData: " + getMessagesData.getMessage());
                                try {
                                    // Both TextMessage and TextMessage2 pass this check, and the
                                    // value is then cast to TextMessage2. Anything else is logged
                                    // as a parsing error and skipped.
                                    if (msg instanceof TextMessage || msg instanceof TextMessage2) {
                                        TextMessage2 textMessage = (TextMessage2) msg;
                                        String sender = textMessage.getSender().toString();
                                        String message = textMessage.getText().toString();
                                        AppLogger.d(TAG, "sender: " + sender + " message: " + message);

                                        // The stored message is grouped under the notification id
                                        // that the application object keeps for this sender.
                                        String imMessageNotificationId = UnityApplication.getContext().getImMessageNotificationIdFromUserId(sender);

                                        // The display name defaults to empty. A failing directory
                                        // lookup is swallowed, so the message is still stored
                                        // without a name.
                                        String name = "";
                                        try {
                                            DbManager dbManager = DbManager.getInstance(getApplicationContext());
                                            name = dbManager.getDirectoryNameInDbFromUserId(sender);
                                        } catch (Exception e) {
                                        }

                                        ImMessages imMessages = new ImMessages();

                                        imMessages.setId(getMessagesData.getId());
                                        imMessages.setUserId(sender);
                                        imMessages.setMessage(message);
                                        imMessages.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
                                        // Every message stored from this fetch gets sendOrReceive
                                        // 0 and notify 0. Its time is the device clock at the
                                        // moment of storage, not a time from the server.
                                        imMessages.setSendOrReceive(0);
                                        imMessages.setUniqueid(imMessageNotificationId);
                                        imMessages.setNotify(0);
                                        imMessages.setName(name);

                                        DbManager dbManager = DbManager.getInstance(getApplicationContext());
                                        dbManager.insertAllImMessages(imMessages);
                                    } else {
                                        AppLogger.d(TAG, "Parsing error");
                                    }
                                } catch (Exception e) {
                                    AppLogger.d(TAG, "Error in parsing message: " + e);
                                }
                            }

                            // Two broadcasts, one for each action string, are sent once per
                            // non-empty batch. They go out after every item has been attempted,
                            // whatever the number that parsed.
                            sendBroadCast("immessage_broadcast");
                            sendBroadCast("IMMESSAGE");

                            // Only the id of the last item in the list is acknowledged, not each
                            // message. The server gets this acknowledgement even when some items
                            // failed to parse.
                            receivedMessageRequest(getMessagesDataList.get(getMessagesDataList.size() - 1).getId());
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Get messages onError: " + requestInfo.getResponseCode());

                    // Only HTTP 500 is treated as a logged-out IM session; other error codes are
                    // just logged.
                    if (requestInfo.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // The logout signal is held back while the call-count first-time flag is
                        // still set. deleteOldCallLogsFromDb clears that flag after its first
                        // call-log refresh.
                        if (!preferenceManager.isCallCountFirstTime()) {
                            AppLogger.d(TAG, "imLoggedOutBroadcast from update service");
                            // This goes through the two-argument overload, so it arrives as a
                            // notification_broadcast with type imLoggedOutBroadcast and count 0.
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
     * Tells the IM server which message id was received. It uses the same scheme as
     * getMessagesRequest, DES-encrypted JSON as the bearer token and plain JSON as the body, plus
     * an id field. The outcome is only logged.
     */
    private void receivedMessageRequest(int id) {
        try {
            String url = UnityApplication.getImUrl();

            JSONObject input = new JSONObject();
            try {
                input.put("request", "GETMESSAGESRECEIVED");
                input.put("loginid", preferenceManager.getUserId());
                input.put("group", preferenceManager.getGroupOrEnterpriseName());
                input.put("secretkey", preferenceManager.getFcmToken());
                input.put("timestamp", Calendar.getInstance().getTimeInMillis());
                input.put("id", id);
            } catch (JSONException exception) {
                AppLogger.d(TAG, "Exception receivedMessageRequest input: " + exception);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Received message Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // The header name is lowercase here. HTTP header names are case-insensitive, so this
            // is the same Authorization header the other requests send.
            headerMap.put("authorization", "Bearer " + new DESCodec().desEncrypt(input.toString()));

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), input.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            apiManger.receivedMessageRequest(requestPattern, new ResponseCallback<SuccessModel>() {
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
     * Requests the user's call logs with HTTP Basic credentials made from the stored user id and
     * password. The URL is the redirected server address, a slash, the Xsi application id, then
     * .xsi-actions/v2.0/user/, the user id and /directories/calllogs. Errors are only logged, so a
     * failed fetch never reaches checkIfLastEntry and sends no call-log broadcast.
     */
    private void getCallLogsRequest() {
        try {
            String url = preferenceManager.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/directories/calllogs", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Get call logs Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.getCallLogsRequest(requestPattern, new ResponseCallback<CallLogsModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallLogsModel callLogsModel) {
                    processCallLogs(callLogsModel);
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Get call logs onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getCallLogsRequest: " + e);
        }
    }

    /**
     * Sends a broadcast whose action and type extra are both the given string, such as
     * calllog_broadcast. The two-argument overload below always uses the notification_broadcast
     * action instead.
     */
    private void sendBroadCast(String type) {
        try {
            Intent intent = new Intent(type).putExtra("type", type);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception sendBroadCast: " + e);
        }
    }

    /**
     * Counts unread call logs off the main thread. The number goes out through the counting
     * overload with type unread_calllog_broadcast.
     */
    public void getUnreadCalllogsFromDb() {
        try {
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... voids) {
                    return dbManager.countUnreadCallLogsFromDb();
                }

                @Override
                protected void onPostExecute(Integer unreadVoiceMailCount) {
                    super.onPostExecute(unreadVoiceMailCount);
                    AppLogger.d(TAG, "Unread voicemail count: " + unreadVoiceMailCount);
                    sendBroadCast("unread_calllog_broadcast", unreadVoiceMailCount);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadCalllogsFromDb: " + e);
        }
    }

    /**
     * This is the counting overload. Every count, and the IM logout signal, goes out under the
     * single notification_broadcast action, with type naming the kind and count holding the
     * number.
     */
    private void sendBroadCast(String type, int count) {
        try {
            Intent intent = new Intent("notification_broadcast");
            intent.putExtra("type", type);
            intent.putExtra("count", count);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception sendBroadCast: " + e);
        }
    }

    /**
     * Writes one call log. If CRM is logged in and the name is only a placeholder, it resolves a
     * CRM name first, then checks whether this was the last entry. Each entry runs on a new
     * thread, so the entries of a batch are written concurrently and in no fixed order.
     */
    private void insertAllCallLogsToDb(CallLog callLog) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    // This is an upsert keyed by call id. When a row already exists,
                    // updateCallLogDb gets only the new name and the call id.
                    if (dbManager.getIdifCallIdExistsCallLogDb(callLog.getCallId()) == null) {
                        dbManager.insertAllCallLogsToDb(callLog);
                        AppLogger.d(TAG, "Inserting Call log: " + callLog.toString());
                    } else {
                        dbManager.updateCallLogDb(callLog.getName(), callLog.getCallId());
                        AppLogger.d(TAG, "Updating Call log: " + callLog.toString());
                    }

                    // Without a CRM login the entry goes straight to the last-entry check.
                    if (preferenceManager.isCrmLoggedIn()) {
                        // A name counts as real unless it is Unavailable, private number or
                        // Anonymous (in any case), is empty, or equals the number. A real name
                        // skips all CRM work, and getName must be non-null here. Example: name
                        // 5551234 with number 5551234 is treated as a placeholder.
                        if (!callLog.getName().equalsIgnoreCase("Unavailable") && !callLog.getName().equalsIgnoreCase("private number") && !callLog.getName().equalsIgnoreCase("Anonymous")
                                && !callLog.getName().isEmpty() && (callLog.getNumber() == null || !callLog.getNumber().equals(callLog.getName()))) {
                            checkIfLastEntry(callLog.getCallId(), lastEntryId, "calllog_broadcast");
                        } else {
                            // With a placeholder name and a null number, neither a CRM update nor
                            // checkIfLastEntry runs for this entry.
                            if (callLog.getNumber() != null) {
                                String replacedNumber = replaceUnwantedCharacters(callLog.getNumber());
                                // The local CRM cache is searched first, with % followed by
                                // getLast6Digits of the cleaned number. A hit updates the log
                                // without a network call.
                                CrmContactLookup crmContactLookup = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                if (crmContactLookup != null) {
                                    updateCrmCallLogDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callLog.getCallId());
                                } else {
                                    // On a cache miss this falls back to a live CRM search,
                                    // passing the cleaned number as both the full number and the
                                    // searched number. from_callLog routes the result to the
                                    // call-log table. isRead is ignored on that route, so 0 is
                                    // passed.
                                    crmContactLookupRequest(replacedNumber, replacedNumber, callLog.getCallId(), "from_callLog", 0);
                                }
                            }
                        }
                    } else {
                        checkIfLastEntry(callLog.getCallId(), lastEntryId, "calllog_broadcast");
                    }
                }
            }).start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception while inserting call logs to db: " + e);
        }
    }

    private void getVoiceMailListRequest() {
        try {
            // With voicemail disabled nothing is requested. lastVoiceMailEntryId then stays
            // unchanged and no voicemail broadcast is sent in this run.
            if (preferenceManager.isVoiceMailEnabled()) {
                // This follows the same Basic-auth pattern as the call-log request; only the final
                // path segment, voicemessagingmessages, differs.
                String url = preferenceManager.getRedirectedServerAddress() + "/"
                        + String.format("%s.xsi-actions/v2.0/user/%s/voicemessagingmessages", preferenceManager.getXsiApplicationId(), preferenceManager.getUserId());

                AppLogger.d(TAG, "CLIENT --> SERVER Get voice mail list Request: " + url);

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("url", url);

                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", Credentials.basic(preferenceManager.getUserId(), preferenceManager.getPassword()));

                RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                        .setParamsMap(paramsMap)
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
     * Upserts one voicemail keyed by message id, then runs the same CRM name resolution as for
     * call logs, on a new thread per voicemail. Unlike the call-log version, a database exception
     * is caught here, so the CRM step and the last-entry check still run.
     */
    private void insertAllVoiceMailsToDb(VoiceMail voiceMail) {
        try {
            AppLogger.d(TAG, "In insertAllVoiceMailsToDb");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (dbManager.getmessageIdifExistsinVoiceMailDb(voiceMail.getMessageId()) == null) {
                            dbManager.insertAllVoiceMail(voiceMail);
                        } else {
                            // For an existing row, updateVoiceMailDb gets the name, the id and the
                            // read flag computed from the current server list.
                            dbManager.updateVoiceMailDb(voiceMail.getName(), voiceMail.getId(), voiceMail.getIsRead());
                        }
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting voice mails to db: " + e);
                    }

                    if (preferenceManager.isCrmLoggedIn()) {
                        // This is the same placeholder test as for call logs, with an added null
                        // check on the name.
                        if (voiceMail.getName() != null && !voiceMail.getName().equalsIgnoreCase("Unavailable") && !voiceMail.getName().equalsIgnoreCase("private number") && !voiceMail.getName().equalsIgnoreCase("Anonymous")
                                && !voiceMail.getName().isEmpty() && (voiceMail.getNumber() == null || !voiceMail.getNumber().equals(voiceMail.getName()))) {
                            checkIfLastEntry(voiceMail.getMessageId(), lastVoiceMailEntryId, "voicemail_broadcast");
                        } else {
                            if (voiceMail.getNumber() != null) {
                                String crmLookupNumber = voiceMail.getNumber();
                                AppLogger.d(TAG, "voiceMail crmLookupNumber: " + crmLookupNumber);
                                String replacedNumber = replaceUnwantedCharacters(crmLookupNumber);
                                CrmContactLookup crmContactLookup = dbManager.crmContactLookup("%" + getLast6Digits(replacedNumber));
                                if (crmContactLookup != null) {
                                    // isRead is passed along so that the CRM update gets the
                                    // voicemail's read flag together with the name.
                                    updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), voiceMail.getId(), voiceMail.getIsRead());
                                } else {
                                    // from_voiceMail makes the CRM result update the voicemail
                                    // table. It also makes the retry and give-up paths compare
                                    // against lastVoiceMailEntryId.
                                    crmContactLookupRequest(replacedNumber, replacedNumber, voiceMail.getId(), "from_voiceMail", voiceMail.getIsRead());
                                }
                            }
                        }
                    } else {
                        checkIfLastEntry(voiceMail.getMessageId(), lastVoiceMailEntryId, "voicemail_broadcast");
                    }
                }
            }).start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertAllVoiceMailsToDb: " + e);
        }
    }

    /**
     * Converts the server's voicemail list into VoiceMail rows on a background thread. When the
     * user id or the name is missing or a placeholder, the caller is enriched from the local
     * directory. lastVoiceMailEntryId is set before the loop, so every entry's later check
     * compares against the final message id of this list.
     */
    private void processVoiceMailList(VoiceMailListModel voiceMailListModel) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    // getMessageInfoList() itself is dereferenced without a check; only the inner
                    // list may be null.
                    if (voiceMailListModel.getMessageInfoList().getMessageInfo() != null) {
                        List<MessageInfo> messageInfoList = voiceMailListModel.getMessageInfoList().getMessageInfo();
                        if (messageInfoList.size() > 0) {
                            lastVoiceMailEntryId = messageInfoList.get(messageInfoList.size() - 1).getMessageId();
                            for (MessageInfo messageInfo : messageInfoList) {
                                AppLogger.d(TAG, "Api voicemail: " + messageInfo.toString());
                                VoiceMail voiceMail = new VoiceMail();

                                // The message id serves as both the row id and the message id.
                                // Update paths that pass getId() therefore address the same value.
                                voiceMail.setId(messageInfo.getMessageId());
                                voiceMail.setMessageId(messageInfo.getMessageId());
                                voiceMail.setUserId(messageInfo.getCallingPartyInfo().getUserId());
                                voiceMail.setName(messageInfo.getCallingPartyInfo().getName());
                                voiceMail.setNumber(messageInfo.getCallingPartyInfo().getAddress());

                                // Directory enrichment runs when the user id is null or empty, or
                                // when the name is null, empty, Anonymous, private number,
                                // Unavailable, or equal to the number. Here the Unavailable test
                                // is case-sensitive.
                                if (voiceMail.getUserId() == null || voiceMail.getUserId().isEmpty() ||
                                        (voiceMail.getName() == null || voiceMail.getName().isEmpty() || voiceMail.getName().equalsIgnoreCase("Anonymous") ||
                                                voiceMail.getName().equalsIgnoreCase("private number") || voiceMail.getName().equals("Unavailable") ||
                                                (voiceMail.getNumber() != null && voiceMail.getNumber().equals(voiceMail.getName())))) {

                                    // The lookup first tries % plus the last six digits of the
                                    // number. It falls back to the user id only when that finds
                                    // nothing and a user id exists.
                                    CallDirectory directory = null;
                                    if (voiceMail.getNumber() != null && !voiceMail.getNumber().isEmpty()) {
                                        directory = dbManager.contactLookUpDirectory("%" + getLast6Digits(voiceMail.getNumber()));
                                    }

                                    if (directory == null && voiceMail.getUserId() != null) {
                                        directory = dbManager.contactLookUpDirectoryByUserId(voiceMail.getUserId());
                                    }

                                    // The directory user id replaces the server's only when it is
                                    // non-empty. The directory name replaces the server name only
                                    // when the server name is a placeholder and the directory name
                                    // is non-empty. Example: server name Anonymous with an empty
                                    // user id, matched to directory user u7 named Front Desk,
                                    // yields u7 and Front Desk.
                                    if (directory != null) {
                                        if (directory.getUserId() != null && !directory.getUserId().isEmpty())
                                            voiceMail.setUserId(directory.getUserId());

                                        if ((voiceMail.getName() == null || voiceMail.getName().equalsIgnoreCase("Unavailable") || voiceMail.getName().equalsIgnoreCase("Anonymous") ||
                                                voiceMail.getName().equalsIgnoreCase("private number") || voiceMail.getName().isEmpty() ||
                                                (voiceMail.getNumber() != null && voiceMail.getNumber().equals(voiceMail.getName()))) &&
                                                directory.getName() != null && !directory.getName().isEmpty()) {
                                            voiceMail.setName(directory.getName());
                                        }
                                    }
                                }

                                // The server time string is parsed as epoch milliseconds. A
                                // non-numeric value throws inside run, which the try around the
                                // thread start does not cover.
                                voiceMail.setTime(new Date(Long.parseLong(messageInfo.getTime())));
                                voiceMail.setDuration(messageInfo.getDuration());
                                voiceMail.setNotify(0);
                                // Any non-null read element marks the voicemail read (1), whatever
                                // its content; when it is absent the voicemail is unread (0).
                                if (messageInfo.getRead() != null)
                                    voiceMail.setIsRead(1);
                                else
                                    voiceMail.setIsRead(0);

                                AppLogger.d(TAG, "Db voicemail: " + voiceMail.toString());
                                // Each voicemail gets its own insert thread, so this loop finishes
                                // before the rows are written.
                                insertAllVoiceMailsToDb(voiceMail);
                            }
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in processVoiceMailList: " + e);
        }
    }

    /**
     * Writes the CRM name and id to the voicemail row in the background. onPostExecute runs on the
     * main thread only after doInBackground returns, so the last-entry check follows the write
     * attempt.
     */
    private void updateCrmVoiceMailDb(String name, String userId, String messageId, int isRead) {
        try {
            AppLogger.d(TAG, "In updateCrmVoiceMailDb, Name:" + name);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dbManager.updateCrmVoiceMailDb(name, userId, messageId, isRead);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while updating crm call logs to db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    checkIfLastEntry(messageId, lastVoiceMailEntryId, "voicemail_broadcast");
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateCrmVoiceMailDb: " + e);
        }
    }

    /**
     * Marks every stored voicemail read. It is called only while the first-time voicemail flag is
     * set, so voicemails stored on that first refresh are not counted as unread.
     */
    private void clearAllVoiceMailsasReadFromDb() {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    dbManager.setAllVoiceMailAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception clearAllVoiceMailsasReadFromDb: " + e);
        }
    }

    /**
     * Counts unread voicemails off the main thread and sends the number with type
     * unread_voicemail_broadcast.
     */
    public void getUnreadVoiceMailsFromDb() {
        try {
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... voids) {
                    return dbManager.countUnreadVoiceMailsFromDb();
                }

                @Override
                protected void onPostExecute(Integer unreadVoiceMailCount) {
                    super.onPostExecute(unreadVoiceMailCount);
                    AppLogger.d(TAG, "Unread voicemail count: " + unreadVoiceMailCount);
                    sendBroadCast("unread_voicemail_broadcast", unreadVoiceMailCount);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadVoiceMailsFromDb: " + e);
        }
    }

    /**
     * Turns the three server lists, missed, received and placed, into CallLog rows typed by the
     * lowercase list name and enriched from the local directory. getMissed, getReceived and
     * getPlaced must be non-null; only their entry lists may be null.
     */
    private void processCallLogs(CallLogsModel callLogsModel) {
        AppLogger.d(TAG, "Processing  call logs");
        try {
            new Thread(new Runnable() {
                public void run() {
                    if (callLogsModel != null) {
                        if (callLogsModel.getMissed().getCallLogsEntry() != null) {
                            for (CallLogsEntry callLogsEntry : callLogsModel.getMissed().getCallLogsEntry()) {
                                CallLog callLog = new CallLog();

                                // The directory is searched with % plus the last six digits of the
                                // phone number. The call-log id is used as both the row id and the
                                // call id.
                                CallDirectory directory = dbManager.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));

                                callLog.setName(callLogsEntry.getName());
                                callLog.setId(callLogsEntry.getCallLogId());
                                callLog.setCallId(callLogsEntry.getCallLogId());
                                callLog.setNumber(callLogsEntry.getPhoneNumber());
                                callLog.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                                callLog.setType("Missed".toLowerCase());
                                callLog.setNotify(0);

                                // Directory data is only added. The user id, with idType userId,
                                // is taken when the directory has a non-empty one. The name is
                                // taken only when the server name is Unavailable, Anonymous,
                                // private number, empty, or equal to the number. Example: entry
                                // name 5551234 with number 5551234, matched to directory name
                                // Reception, is stored as Reception.
                                if (directory != null) {
                                    if (directory.getUserId() != null && !directory.getUserId().isEmpty()) {
                                        callLog.setUserId(directory.getUserId());
                                        callLog.setIdType("userId");
                                    }

                                    // getName and getPhoneNumber of the entry are both
                                    // dereferenced here, so each must be non-null whenever a
                                    // directory entry matched.
                                    if ((callLogsEntry.getName().equalsIgnoreCase("Unavailable") || callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                                            callLogsEntry.getName().equalsIgnoreCase("private number") || callLogsEntry.getName().isEmpty() ||
                                            callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName())) &&
                                            directory.getName() != null && !directory.getName().isEmpty()) {
                                        callLog.setName(directory.getName());
                                    }
                                }

                                insertAllCallLogsToDb(callLog);
                            }
                        }

                        // Received entries follow the same mapping, with type received.
                        if (callLogsModel.getReceived().getCallLogsEntry() != null) {
                            for (CallLogsEntry callLogsEntry : callLogsModel.getReceived().getCallLogsEntry()) {
                                CallLog callLog = new CallLog();

                                CallDirectory directory = dbManager.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));

                                callLog.setName(callLogsEntry.getName());
                                callLog.setId(callLogsEntry.getCallLogId());
                                callLog.setCallId(callLogsEntry.getCallLogId());
                                callLog.setNumber(callLogsEntry.getPhoneNumber());
                                callLog.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                                callLog.setType("Received".toLowerCase());
                                callLog.setNotify(0);

                                if (directory != null) {
                                    if (directory.getUserId() != null && !directory.getUserId().isEmpty()) {
                                        callLog.setUserId(directory.getUserId());
                                        callLog.setIdType("userId");
                                    }

                                    if ((callLogsEntry.getName().equalsIgnoreCase("Unavailable") || callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                                            callLogsEntry.getName().equalsIgnoreCase("private number") || callLogsEntry.getName().isEmpty() ||
                                            callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName())) &&
                                            directory.getName() != null && !directory.getName().isEmpty()) {
                                        callLog.setName(directory.getName());
                                    }
                                }

                                insertAllCallLogsToDb(callLog);
                            }
                        }

                        // Placed entries follow the same mapping, with type placed, and this block
                        // also chooses lastEntryId.
                        if (callLogsModel.getPlaced().getCallLogsEntry() != null) {
                            // lastEntryId is the call-log id of the final placed entry when placed
                            // entries exist, otherwise of the final received entry, otherwise of
                            // the final missed entry. Example: missed [a, b], received [c] and
                            // placed null give c. A non-null but empty list makes size() - 1 equal
                            // -1, and get throws inside run.
                            lastEntryId = callLogsModel.getPlaced().getCallLogsEntry().get(callLogsModel.getPlaced().getCallLogsEntry().size() - 1).getCallLogId();

                            for (CallLogsEntry callLogsEntry : callLogsModel.getPlaced().getCallLogsEntry()) {
                                CallLog callLog = new CallLog();

                                CallDirectory directory = dbManager.contactLookUpDirectory("%" + getLast6Digits(callLogsEntry.getPhoneNumber()));

                                callLog.setName(callLogsEntry.getName());
                                callLog.setId(callLogsEntry.getCallLogId());
                                callLog.setCallId(callLogsEntry.getCallLogId());
                                callLog.setNumber(callLogsEntry.getPhoneNumber());
                                callLog.setTime(getDateTimeMsCL(callLogsEntry.getTime()));
                                callLog.setType("Placed".toLowerCase());
                                callLog.setNotify(0);

                                if (directory != null) {
                                    if (directory.getUserId() != null && !directory.getUserId().isEmpty()) {
                                        callLog.setUserId(directory.getUserId());
                                        callLog.setIdType("userId");
                                    }

                                    if ((callLogsEntry.getName().equalsIgnoreCase("Unavailable") || callLogsEntry.getName().equalsIgnoreCase("Anonymous") ||
                                            callLogsEntry.getName().equalsIgnoreCase("private number") || callLogsEntry.getName().isEmpty() ||
                                            callLogsEntry.getPhoneNumber().equals(callLogsEntry.getName())) &&
                                            directory.getName() != null && !directory.getName().isEmpty()) {
                                        callLog.setName(directory.getName());
                                    }
                                }

                                insertAllCallLogsToDb(callLog);
                            }
                        } else if (callLogsModel.getReceived().getCallLogsEntry() != null) {
                            // These branches run only when there are no placed entries. They only
                            // set lastEntryId, because the missed and received entries were
                            // already mapped above.
                            lastEntryId = callLogsModel.getReceived().getCallLogsEntry().get(callLogsModel.getReceived().getCallLogsEntry().size() - 1).getCallLogId();
                            AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                        } else if (callLogsModel.getMissed().getCallLogsEntry() != null) {
                            lastEntryId = callLogsModel.getMissed().getCallLogsEntry().get(callLogsModel.getMissed().getCallLogsEntry().size() - 1).getCallLogId();
                            AppLogger.d(TAG, "lastCallLogEntry : " + lastEntryId);
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in processCallLogs: " + e);
        }
    }

    /**
     * Loads unread notifications in the background. A non-empty result triggers a
     * notification_broadcast, and in every case updateOneTimeWork is then called with this
     * worker's request id.
     */
    public void getUnreadNotificationsFromDb() {
        try {
            new AsyncTask<Void, Void, List<NotifyModel>>() {

                @Override
                protected List<NotifyModel> doInBackground(Void... voids) {
                    return dbManager.getUnreadNotificationsFromDb();
                }

                @Override
                protected void onPostExecute(List<NotifyModel> notifyModels) {
                    super.onPostExecute(notifyModels);
                    AppLogger.d(TAG, "notifyModelSize: " + notifyModels.size());
                    // This uses the one-argument overload, so both the action and the type are
                    // notification_broadcast and no count extra is sent.
                    if (notifyModels.size() > 0)
                        sendBroadCast("notification_broadcast");

                    // This is reached once per completed refresh type, so a run that completes
                    // both call logs and voicemail calls it twice.
                    UnityApplication.getContext().updateOneTimeWork(oneTimeWorkRequestId);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadNotificationsFromDb: " + e);
        }
    }

    /**
     * This is the call-log counterpart of updateCrmVoiceMailDb. It stores the CRM name and id
     * against the call id, then checks for the last call-log entry after the write.
     */
    private void updateCrmCallLogDb(final String name, final String userId, final String callId) {
        AppLogger.d(TAG, "In updateCrmCallLogDb, Name:" + name + " callId: " + callId);
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dbManager.updateCrmCallLogDb(name, userId, callId);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while updating crm call logs to db: " + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    checkIfLastEntry(callId, lastEntryId, "calllog_broadcast");
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateCrmCallLogDb: " + e);
        }
    }

    /**
     * Searches the CRM for a phone number through a SOAP search request and retries with shorter
     * suffixes when nothing is found. replacedNumber is the full cleaned number that is kept for
     * storage. searchedNumber is the text actually searched, and it shrinks on retries. id and
     * from name the row and table that receive the result.
     */
    private void crmContactLookupRequest(String replacedNumber, String searchedNumber, String id, String from, int isRead) {
        try {
            AppLogger.d(TAG, "crmContactLookupRequest: searchedNumber: " + replacedNumber);

            // Each retry also passes through these checks.
            if (!preferenceManager.isCrmLoggedIn()) {
                return;
            }

            // These early returns skip the last-entry check, so a lookup rejected here never
            // triggers the end-of-batch refresh for its entry.
            if (searchedNumber.equalsIgnoreCase("Unavailable")) {
                return;
            }
            // A SIP value is cut to the part between the first colon and the following @, then
            // cleaned; Restricted and voicemail values are dropped. Example: 5551234 between sip:
            // and @ becomes 5551234. Both numbers are set to it, so the search carries no
            // wildcard.
            if (searchedNumber.contains("sip:")) {
                if (searchedNumber.contains("sip:Restricted") || searchedNumber.contains("sip:voicemail"))
                    return;
                else {
                    searchedNumber = replaceUnwantedCharacters(StringUtils.substringBetween(searchedNumber, ":", "@"));
                    if (searchedNumber == null || searchedNumber.isEmpty())
                        return;
                    replacedNumber = searchedNumber;
                }
            }

            // These copies are taken before the * prefix below, so the retry logic and
            // manageCrmSearchData compare lengths without the wildcard character.
            final String modifiedSearchNumber = searchedNumber;
            final String finalReplacedNumber = replacedNumber;
            AppLogger.d(TAG, "crmContactLookupRequest: modifiedSearchNumber: " + modifiedSearchNumber);

            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter xmlInput = new StringWriter();
            try {

                // A searched number that differs from the full number is a shortened suffix from a
                // retry, so it gets a leading * as a wildcard in the search text.
                if (!searchedNumber.equals(replacedNumber)) {
                    searchedNumber = "*" + searchedNumber;
                }

                // Example with contacts and leads both included, on a retry with 12345678: FIND
                // {*12345678} IN Phone FIELDS RETURNING Contact(...) , Lead(...) , Account (Id,
                // Name, Phone). The Account clause depends on the same contacts preference as the
                // Contact clause.
                String searchString = "FIND {" + searchedNumber + "} IN Phone FIELDS RETURNING ";
                boolean addComma = false;

                if (preferenceManager.isIncludeContacts()) {
                    searchString += "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
                    addComma = true;
                }
                if (preferenceManager.isIncludeLeads()) {
                    if (addComma)
                        searchString += " , ";
                    searchString += "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";
                    addComma = true;
                }
                if (preferenceManager.isIncludeContacts()) {
                    if (addComma)
                        searchString += " , ";
                    searchString += "Account (Id, Name, Phone)";
                }

                // The envelope is serialized into xmlInput. A failure while building it is only
                // logged, and the request is still sent with whatever text had been written.
                xmlSerializer.setOutput(xmlInput);

                xmlSerializer.startDocument("UTF-8", false);

                xmlSerializer.startTag("", "soap:Envelope");

                xmlSerializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                xmlSerializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                xmlSerializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");

                xmlSerializer.startTag("", "soap:Header");
                xmlSerializer.startTag("", "SessionHeader");
                xmlSerializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");

                xmlSerializer.startTag("", "sessionId");
                // The stored CRM session id goes in the SessionHeader; the search string is the
                // only content of the body.
                xmlSerializer.text(preferenceManager.getCrmLoginSessionId());
                xmlSerializer.endTag("", "sessionId");

                xmlSerializer.endTag("", "SessionHeader");
                xmlSerializer.endTag("", "soap:Header");

                xmlSerializer.startTag("", "soap:Body");

                xmlSerializer.startTag("", "search");
                xmlSerializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");

                xmlSerializer.startTag("", "searchString");
                xmlSerializer.text(searchString);
                xmlSerializer.endTag("", "searchString");

                xmlSerializer.endTag("", "search");

                xmlSerializer.endTag("", "soap:Body");

                xmlSerializer.endTag("", "soap:Envelope");

                xmlSerializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in crmContactLookupRequest input: " + e);
            }

            // The request goes to the stored CRM server address, with a text/xml body and a
            // SOAPAction header holding an empty quoted string.
            String url = preferenceManager.getCrmServerAddress();

            AppLogger.d(TAG, "CLIENT --> SERVER CRM Contact Lookup Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");

            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xmlInput.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            apiManger.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMSearchModel crmSearchModel) {
                    // Example of the retries: full number 15551234567 finds nothing. Searched text
                    // longer than 8 characters is retried with getLastDigits(..., 8), text of
                    // exactly 8 is retried with getLastDigits(..., 7), and text of 7 or fewer ends
                    // in checkIfLastLookedUpEntry. finalReplacedNumber stays the full number
                    // throughout.
                    if (crmSearchModel.getResult().getSearchRecordss() != null && crmSearchModel.getResult().getSearchRecordss().size() > 0) {
                        AppLogger.d(TAG, "CRM look up response size: " + crmSearchModel.getResult().getSearchRecordss().size());

                        // When records are found, manageCrmSearchData picks one, using both the
                        // full number and the searched length.
                        manageCrmSearchData(crmSearchModel.getResult().getSearchRecordss(), finalReplacedNumber, modifiedSearchNumber, id, from, isRead);

                    } else {
                        // Retry with a shorter suffix of the number
                        if (modifiedSearchNumber.length() > 8)
                            crmContactLookupRequest(finalReplacedNumber, getLastDigits(modifiedSearchNumber, 8), id, from, isRead);
                        else if (modifiedSearchNumber.length() > 7)
                            crmContactLookupRequest(finalReplacedNumber, getLastDigits(modifiedSearchNumber, 7), id, from, isRead);
                        else
                            checkIfLastLookedUpEntry(id, from);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "CRM Contact Lookup Request onError.");
                    // Transport errors and CRM faults end the lookup without a retry and pass the
                    // entry on to the last-entry check.
                    checkIfLastLookedUpEntry(id, from);
                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiFault) {
                    AppLogger.d(TAG, "CRM Contact Lookup Request onErrorCrm: " + apiFault.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
                    checkIfLastLookedUpEntry(id, from);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmContactLookupRequest:" + e);
        }
    }

    /**
     * Chooses which CRM record names the entry. A single record is taken as it is. On the first,
     * full-number search the first record is taken even when several came back. An 8-character
     * search lets findMatch narrow by suffixes of 9 to 12 digits, and a 7-character search by 8 to
     * 11. Any other searched length stores nothing and sends no last-entry check.
     */
    private void manageCrmSearchData(List<searchRecords> searchRecordss, String replacedNumber, String searchedNumber, String id, String fromMethod, int isRead) {
        try {
            if (searchRecordss.size() == 1) {
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());

                // The name is the record's Name when set; otherwise it is FirstName, a space and
                // LastName. Java string concatenation prints a null part as the text null.
                if (searchRecordss.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordss.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " " + searchRecordss.get(0).getLastName());
                }

                // The record is cached under the full cleaned number. Cache lookups for later
                // entries search by its last six digits.
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordss.get(0).getType());

                if (searchRecordss.get(0).getAccountId() != null)
                    crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());

                // Both steps are AsyncTasks started in this order. With AsyncTask's default serial
                // execute, the cache insert runs before the row update.
                insertAllCrmContactsToDb(crmContactLookup);

                updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(), id, fromMethod, isRead);

                AppLogger.d(TAG, "toCrmDb searchRecordss.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (searchedNumber.length() == replacedNumber.length()) {
                // This applies to the full-number search, where the searched and full lengths are
                // equal. Several matches for the full number are settled by taking the first.
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());

                if (searchRecordss.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordss.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " " + searchRecordss.get(0).getLastName());
                }

                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordss.get(0).getType());

                if (searchRecordss.get(0).getAccountId() != null)
                    crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());

                insertAllCrmContactsToDb(crmContactLookup);

                updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(), id, fromMethod, isRead);

                AppLogger.d(TAG, "toCrmDb searchedNumberLength == replacedNumberLength: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (searchedNumber.length() == 8) {
                // Example: an 11-digit cleaned number that returned three records on an 8-digit
                // search is filtered by its last 9 digits. If two records still match, it is
                // filtered by 10, then 11, then 12.
                findMatch(searchRecordss, replacedNumber, 9, 11, id, fromMethod, isRead);

            } else if (searchedNumber.length() == 7) {
                findMatch(searchRecordss, replacedNumber, 8, 10, id, fromMethod, isRead);

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageCrmSearchData: " + e);
        }
    }

    private void insertAllCrmContactsToDb(CrmContactLookup crmContactLookup) {
        AppLogger.d(TAG, "In insertAllCrmCallLogsToDb");
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dbManager.insertAllCrmContacts(crmContactLookup);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception while inserting crm call logs to db: " + e);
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
     * Keeps the records whose MobilePhone or Phone ends with the last i digits of the full number.
     * With no match, it falls back to the first record of the unfiltered list, even on a deeper
     * call where the previous suffix matched several. Exactly one match is used as it is. Several
     * matches recurse with i + 1 while i <= max; beyond that, the first of the tied matches is
     * used. Example with i 9 and max 11: calls run for 9, 10, 11 and 12.
     */
    private void findMatch(List<searchRecords> searchRecordss, String replacedNumber, int i, int max, String callId, String fromMethod, int isRead) {
        try {
            List<searchRecords> tempSearchRecordList = new ArrayList<>();
            for (searchRecords searchRecord : searchRecordss) {
                // The stored Phone and MobilePhone strings are compared exactly as stored, using
                // endsWith.
                if ((searchRecord.getMobilePhone() != null && searchRecord.getMobilePhone().endsWith(getLastDigits(replacedNumber, i))) ||
                        (searchRecord.getPhone() != null && searchRecord.getPhone().endsWith(getLastDigits(replacedNumber, i)))) {
                    tempSearchRecordList.add(searchRecord);
                }
            }

            if (tempSearchRecordList.size() == 0) {
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());

                if (searchRecordss.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordss.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " " + searchRecordss.get(0).getLastName());
                }

                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordss.get(0).getType());

                if (searchRecordss.get(0).getAccountId() != null)
                    crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());

                insertAllCrmContactsToDb(crmContactLookup);

                updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId, fromMethod, isRead);

                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 0: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (tempSearchRecordList.size() == 1) {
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

                if (tempSearchRecordList.get(0).getAccountId() != null)
                    crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());

                insertAllCrmContactsToDb(crmContactLookup);

                updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId, fromMethod, isRead);

                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (tempSearchRecordList.size() > 1) {
                if (i <= max) {
                    // ++i increments before the call, so the next level filters with one more
                    // digit.
                    findMatch(searchRecordss, replacedNumber, ++i, max, callId, fromMethod, isRead);
                } else {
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

                    if (tempSearchRecordList.get(0).getAccountId() != null)
                        crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());

                    insertAllCrmContactsToDb(crmContactLookup);

                    updateDbWithCrm(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId, fromMethod, isRead);

                    AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + " i > max tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in findMatch: " + e);
        }
    }

    /**
     * Marks every stored call log read. It is called only on the first call-log refresh, in place
     * of counting unread logs.
     */
    private void clearAllFromDb() {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    dbManager.setAllCallLogsAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception clearAllFromDb: " + e);
        }
    }

    /** A CRM lookup that found no record or failed: the call log or voicemail list may be refreshed now. */
    private void checkIfLastLookedUpEntry(String id, String from) {
        // Any from value other than from_voiceMail is treated as a call log.
        if (from.equals("from_voiceMail")) {
            checkIfLastEntry(id, lastVoiceMailEntryId, "voicemail_broadcast");
        } else {
            checkIfLastEntry(id, lastEntryId, "calllog_broadcast");
        }
    }

    /**
     * Starts the end-of-batch refresh only when this entry's id equals the given last id. A null
     * entryId throws, and the exception is only logged. Reaching the last id does not wait for the
     * other entries of the batch.
     */
    private void checkIfLastEntry(String entryId, String lastEntryId, String type) {
        try {
            if (entryId.equals(lastEntryId)) {
                AppLogger.d(TAG, "LastEntryId reached. Fetching Db");

                deleteOldCallLogsFromDb(type);
            }

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkIfLastEntry: " + e);
        }
    }

    /**
     * Routes a CRM result to the call-log update or the voicemail update by origin. Any other from
     * value does nothing, and isRead is used only on the voicemail route.
     */
    private void updateDbWithCrm(String name, String userId, String id, String from, int isRead) {
        try {
            // A null from throws on the string switch, and the exception is only logged.
            switch (from) {
                case "from_callLog":
                    updateCrmCallLogDb(name, userId, id);
                    AppLogger.d(TAG, "Updated in Crm data VoiceMail Db");

                    break;
                case "from_voiceMail":
                    updateCrmVoiceMailDb(name, userId, id, isRead);
                    AppLogger.d(TAG, "Updated in Crm data CallLog Db");

                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateDbWithCrm: " + e);
        }
    }

    /**
     * This is the end-of-batch step for one type. In the background only calllog_broadcast prunes
     * old call logs, passing 60 to dbManager.deleteOldCallLogsFromDb; voicemail does nothing
     * there. Then, on the main thread, it broadcasts the type, updates the unread counts and
     * checks notifications.
     */
    private void deleteOldCallLogsFromDb(final String type) {
        try {
            AppLogger.d(TAG, "In deleteCallLogsFromDb");
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (type.equalsIgnoreCase("calllog_broadcast")) {
                        try {
                            // A failing prune is logged, and the broadcasts in onPostExecute still
                            // run.
                            dbManager.deleteOldCallLogsFromDb(60);
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception while deleting call logs from db: " + e);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // This uses the one-argument overload, so the action is the type itself, such
                    // as voicemail_broadcast.
                    sendBroadCast(type);
                    if ("calllog_broadcast".equals(type)) {
                        // On the first call-log refresh everything is marked read and the flag is
                        // cleared instead of counting. Later refreshes count the unread logs and
                        // send the number.
                        if (!preferenceManager.isCallCountFirstTime()) {
                            getUnreadCalllogsFromDb();
                        } else {
                            AppLogger.d(TAG, "Setting call logs for the first time as read");
                            clearAllFromDb();
                            preferenceManager.setCallCountFirstTime(false);
                        }
                    } else if ("voicemail_broadcast".equals(type)) {
                        // Voicemail differs here. On the first refresh the mark-read task is
                        // queued before the count, so with AsyncTask's serial execute the count,
                        // which always runs, sees the rows already marked.
                        if (preferenceManager.isVoiceMailforFirstTime()) {
                            AppLogger.d(TAG, "Setting voicemails for the first time as read");
                            clearAllVoiceMailsasReadFromDb();
                            preferenceManager.setIsVoiceMailforFirstTime(false);
                        }
                        getUnreadVoiceMailsFromDb();
                    }
                    // This runs for both types as the last step and leads to updateOneTimeWork.
                    getUnreadNotificationsFromDb();
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteCallLogsFromDb: " + e);
        }
    }

    /**
     * Only logs and defers to the base class. Threads and AsyncTasks that were already started are
     * not cancelled here.
     */
    @Override
    public void onStopped() {
        AppLogger.d(TAG, "onStopped called");
        super.onStopped();
    }
}
