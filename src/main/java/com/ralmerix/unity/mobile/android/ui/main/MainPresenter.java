/*
 * Presenter for the main screen that turns view requests into HTTP calls through DataRepository
 * and sends the results back to MainContract.View. Call actions (dial, call back, call through,
 * transfer, DTMF and pull) go to XSI action URLs with basic auth. IM relay requests (login,
 * logout, keep-alive, messages and status) send a JSON body and also put a DESCodec-encoded copy
 * of it in a Bearer header. A successful IM login stores the FCM token, then creates or renews the
 * call-event subscription whose contact URI embeds that token, and refreshes the status. The DND,
 * forwarding, voicemail and IM-status replies each set presenter fields and then call setStatus,
 * which picks one status to persist and show.
 */
package com.ralmerix.unity.mobile.android.ui.main;

import android.os.AsyncTask;
import android.util.Xml;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.BroadWorksCallDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.callback.CallBackModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.callthrough.CallThroughModel;
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesData;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusData;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.FcmUtilities;
import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.ClientKempCodec;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Results arrive through ResponseCallback objects, so several replies can be in flight and each
 * can write the status fields below. setStatus rereads every field each time it runs, so the last
 * reply to arrive decides what is shown. The repository holds all persistent state; the presenter
 * itself keeps only the four status inputs, the decoder and the retry counter.
 */
public class MainPresenter extends BasePresenterImpl implements MainContract.Presenter {
    private static String TAG = "MainPresenter";
    private DataRepository dataRepository;
    private MainContract.View view;
    /**
     * Each of the three service flags is reset to false when its fetch starts and set from the
     * server reply. setStatus ranks them: DND first, then forwarding, then
     * always-redirect-to-voicemail.
     */
    private boolean isDNDActive;
    private boolean isCfaActive;
    private boolean isVoicemailActive;
    /**
     * Holds the IM status text from the relay. Only the exact literal None counts as no IM status
     * and lets setStatus fall through to the empty status.
     */
    private String extensionStatus;
    /**
     * A single decoder instance is reused for every queued message fetched in getMessagesRequest.
     */
    private ClientKempCodec mClientKempCodec;
    //region keep alive request retry count
    private int retryCount = 0;
    //endregion
    public MainPresenter(DataRepository dataRepository, MainContract.View view) {
        // All three service flags start false and extensionStatus starts as None. A setStatus call
        // before any reply has arrived therefore stores the empty status type with the blue color.
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
        this.isDNDActive = false;
        this.isCfaActive = false;
        this.isVoicemailActive = false;
        this.extensionStatus = "None";
        mClientKempCodec = new ClientKempCodec();
    }

    @Override
    public boolean haveValidLicense() {
        // The license type must not be null: equalsIgnoreCase is called on it directly, and that
        // call sits outside any try block.
        String licenseType = dataRepository.getLicenseType();
        AppLogger.d(TAG, "License type: " + licenseType);
        // "Nil" or "None" in any letter case, or an empty string, counts as no license. Any other
        // value, for example "Standard", returns true.
        return !(licenseType.equalsIgnoreCase("Nil") || licenseType.equalsIgnoreCase("None") || licenseType.isEmpty());
    }

    @Override
    public void makeCall(String callType, String number, String callId) {
        try {
            String outGoingCallType;
            // getValidatedNumber runs before any branch, so transfers and every outgoing call type
            // receive the number in the same form.
            number = getValidatedNumber(number);
            // A transfer is chosen by callType alone and ignores the service and
            // outgoing-call-type settings. The given callId names the existing call to transfer.
            if (callType.equals("transfercall")) {
                callTransferRequest(number, callId);
            } else {
                // Services are matched by exact, case-sensitive string. A service equal to neither
                // literal places no call and logs nothing.
                if (dataRepository.getSelectedService().equals("Direct Mobility")) {
                    AppLogger.d(TAG, "Selected service: Direct Mobility");
                    androidCall(number);
                } else if (dataRepository.getSelectedService().equals("BroadWorks Anywhere")) {
                    AppLogger.d(TAG, "Selected service: " + dataRepository.getSelectedService() + "  Selected outgoing call type: " + dataRepository.getOutGoingCallType());
                    outGoingCallType = dataRepository.getOutGoingCallType();
                    // An outgoing call type that matches none of the four cases leaves the switch
                    // without any action or log.
                    switch (outGoingCallType) {
                        case "Use call through":
                            // code for call through
                            if (view.isNativeCallPresent()) {
                                if (isBwCallExists()) {
                                    callBackProcedure(number);
                                } else {
                                    callThroughProcedure(number);
                                }
                            } else {
                                callThroughProcedure(number);
                            }
                            break;
                        case "Use call back":
                            //code for call back
                            callBackProcedure(number);
                            // A call back is placed whatever native or server calls exist at the
                            // time.
                            break;
                        case "Use my mobile":
                            //code for cellular call to broad works anywhere number
                            androidCall(number);
                            break;
                        case "Prompt for each call":
                            //code to show prompt for each call and make selected call type programatically
                            view.promptforEachCall(isShowCallThrough(), dataRepository.getTempOutGoingCallType(), number);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime failure, such as a null setting read from the repository, ends here and
            // is only logged. No error message reaches the view.
            AppLogger.d(TAG, "Exception makeCall: " + e);
        }
    }

    @Override
    public boolean isShowCallThrough() {
        // Call through is offered only when the stored server version is 18.0 or higher. For
        // example, 17.0 returns false and 21.0 returns true.
        return dataRepository.getBWVersion() >= 18.0f;
    }

    @Override
    public boolean isCallControlVisibility() {
        // Reads the persisted menu flag, which removeCallControl sets to false when no server call
        // is found.
        return dataRepository.isCallControlMenuVisibility();
    }

    @Override
    public boolean getPopNotification() {
        return dataRepository.getPopNotification();
    }

    @Override
    public void keepAliveRequest(boolean isFromImLogoutInteration) {
        try {
            // In this class the token is stored only after a relay login answers 200. An empty
            // token therefore means no successful login has happened, and no keep-alive is sent.
            if (dataRepository.getFcmToken().isEmpty()) {
                return;
            }
            // The interval check in hastoSendKeepAliveRequest compares against the time of the
            // last keep-alive that succeeded. A call made during an IM logout interaction skips
            // that check and always sends. The empty branch is the path that continues.
            if (hastoSendKeepAliveRequest(dataRepository.getKeepAliveRequestTime()) || isFromImLogoutInteration) {

            } else {
                AppLogger.d(TAG, "Keep alive request not calling as interval not reached");
                return;
            }
            String url = UnityApplication.getImUrl();
            // The same JSON object is used twice: once as the request body and once, encoded by
            // DESCodec, as the Bearer token. Both therefore carry the same timestamp and secret
            // key.
            JSONObject item = new JSONObject();
            try {

                item.put("request", "KEEPALIVE");
                item.put("loginid", dataRepository.getUserId());
                item.put("secretkey", dataRepository.getFcmToken());
                item.put("group", dataRepository.getGroupOrEnterpriseName());
                item.put("timestamp", getTimeMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Keep alive Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Keep alive Request: " + url);
            DESCodec desCodec = new DESCodec();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", "Bearer " + desCodec.desEncrypt(item.toString()));
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("url", url);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), item.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(headerMap)
                    .setParamsMap(paramMap)
                    .setRequestBody(requestBody)
                    .build();
            // The callback checks the relay's body code as well as the transport result. Every
            // failure path leads either to a new login or to an IM logout.
            dataRepository.keepAliveRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo info, SuccessModel responseBody) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Keep alive response code: " + info.getResponseCode());

                    //success api reset the count to zero
                    retryCount = 0;

                    // A transport success alone is not enough; the body's responsecode must also
                    // be 200 before the send time is recorded, which restarts the interval checked
                    // above. Any other code is treated as a lost session. During a logout
                    // interaction a new login starts; otherwise logOutRequest runs, and its own
                    // 200 leads to imLoginRequest unless isOverridden is set.
                    if (responseBody.getResponsecode() != null && responseBody.getResponsecode() == 200) {
                        dataRepository.updateKeepAliveRequestTime(getTimeMillis());
                        AppLogger.d(TAG,"Keep alive request success");
                    } else {
                        AppLogger.d(TAG,"Keep alive request failed; isFromImLogoutInteration: "+isFromImLogoutInteration);
                        if (isFromImLogoutInteration){
                            imLoginRequest();
                        }else{
                            logOutRequest();
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Keep alive response code onError: " + info.getResponseCode());
                    AppLogger.d(TAG,"Keep alive request failed; isFromImLogoutInteration: "+isFromImLogoutInteration);
                    // On a transport error, the logout-interaction path logs in again only for
                    // HTTP 500 and drops every other code. The normal path always sends the logout
                    // request.
                    if (isFromImLogoutInteration){
                        if (info.getResponseCode()==500){
                            imLoginRequest();
                        }
                    }else{
                        logOutRequest();
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo info) {
                    AppLogger.d(TAG, "SERVER --> CLIENT Keep alive response code onDataNotAvailable: " + info.getResponseCode());
                    AppLogger.d(TAG,"Keep alive request failed; onDataNotAvailable: "+isFromImLogoutInteration);
                    // This follows the same rule as onError: only a 500 restarts login during a
                    // logout interaction, and otherwise the IM logout is sent.
                    if (isFromImLogoutInteration){
                        if (info.getResponseCode()==500){
                            imLoginRequest();
                        }
                    }else{
                        logOutRequest();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception keepAliveRequest: " + e);
        }
    }

    @Override
    public boolean isCallCountFirstTime() {
        return dataRepository.isCallCountFirstTime();
    }

    @Override
    public void setIsCallCountFirstTime(boolean status) {
        dataRepository.setCallCountFirstTime(status);
    }

    @Override
    public void sendDTMF(String value, String callId) {
        try {
            // The callId and the user id fill the path, and the DTMF value is appended to the
            // query as given. Credentials come from getUserId and the stored password as HTTP
            // basic auth.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/transmitDTMF_Put.html?playdtmf=%s", dataRepository.getXsiApplicationId(), getUserId(), callId, value);
            AppLogger.d(TAG, "CLIENT --> SERVER Send DTMF  Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            // A successful send is only logged. A failure shows the server summary when there is
            // one and is otherwise silent to the user.
            dataRepository.sendDTMF(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo info, Object responseBody) {
                    AppLogger.d(TAG, "DTMF responsecode: " + info.getResponseCode());
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Send DTMFonError: " + info.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Send DTMF onError summary: " + error.getSummary());
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception sendDTMF: " + e);
        }
    }

    @Override
    public void getUnreadVoiceMailsFromDb() {
        try {
            // AsyncTask runs the count in doInBackground off the main thread, then onPostExecute
            // passes the result to the view on the main thread. A failure to start the task is
            // only logged.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    return dataRepository.countUnreadVoiceMailsFromDb();
                }

                @Override
                protected void onPostExecute(Integer response) {
                    super.onPostExecute(response);
                    AppLogger.d(TAG, "Unread voicemail count: " + response);
                    view.unreadVoiceCountUpdate(response);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadVoiceMailsFromDb: " + e);
        }
    }

    @Override
    public void getUnreadCallLogsFromDb() {
        try {
            // This works the same way as the voicemail count, but with the unread call-log count
            // and its own view update.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    return dataRepository.countUnreadCallLogsFromDb();
                }

                @Override
                protected void onPostExecute(Integer response) {
                    super.onPostExecute(response);
                    AppLogger.d(TAG, "Unread calllog count: " + response);
                    view.unreadCallCountUpdate(response);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getUnreadCallLogsFromDb: " + e);
        }
    }

    @Override
    public boolean hastoShowCallControl() {
        // Call controls are allowed for the direct service whatever the endpoint. For any other
        // service they are allowed only when the repository reports an endpoint address.
        return dataRepository.getSelectedService().equals("Direct Mobility") || dataRepository.getHasEndPointAddress();
    }

    @Override
    public boolean isBwCallExist() {
        return isBwCallExists();
    }

    @Override
    public boolean isUserStatusFetchIntervalReached() {
        // The interval is checked by hastoSendUserStatusRequest against the time setStatus last
        // stored. Every setStatus call therefore restarts this interval.
        return hastoSendUserStatusRequest(dataRepository.getStatusUpdatedTime());
    }

    @Override
    public void callTransferRequest(String number, String callId) {
        try {
            String transferNumber = number;
            // The check uses contains, so a number with tel: anywhere in it is left unchanged. For
            // example, 1234 becomes tel:1234 before getEncodedNumber prepares it for the address
            // query.
            if (!transferNumber.contains("tel:")) {
                transferNumber = "tel:" + transferNumber;
            }
            // blindtransfer moves the call named by callId to the address. The XSI application id,
            // the user id and the call id fill the path in that order.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/blindtransfer?address=%s", dataRepository.getXsiApplicationId(), getUserId(), callId, getEncodedNumber(transferNumber));
            AppLogger.d(TAG, "CLIENT --> SERVER Call transfer Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();

            // A copy is needed because transferNumber is reassigned above, and the anonymous
            // callback may only capture effectively final locals.
            String finalNumber = transferNumber;
            dataRepository.callTransferRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo info, Object responseBody) {
                    AppLogger.d(TAG, "Call transfer response code: " + info.getResponseCode());
                    // Both 200 and 201 count as success. The message joins three string resources
                    // and the tel: number with single spaces, for example "Transfer success to
                    // tel:1234" when the resources hold those words.
                    if (info.getResponseCode() == 200 || info.getResponseCode() == 201) {
                        String status = view.getStringfromId(R.string.CallButtonShowing_Transfer) + " " + view.getStringfromId(R.string.success) + " " + view.getStringfromId(R.string.to) + " " + finalNumber;
                        view.showMessage(status);
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Call transfer onError response code: " + info.getResponseCode());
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

    @Override
    public void imLoginRequest() {
        try {
            // getToken completes asynchronously through the listener. A failed task is logged and
            // no registration is sent, so that attempt logs nothing in to the relay.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            AppLogger.d(TAG, "getInstanceId failed: " + task.getException());
                            return;
                        }

                        // Get new FCM token
                        String token = task.getResult();
                        sendRegistrationToServer(token);
                    });

            // Analytics and FCM are enabled at once, before the token listener has run and
            // whatever the result of the login.
            view.enableFcmAnalytics();
            FcmUtilities.enableFCM();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception imLoginRequest: " + e);
        }
    }

    @Override
    public void sendRegistrationToServer(String token) {
        try {
            // The repository flag blocks a second login while one is outstanding. Each of the four
            // callbacks and the catch below clear it, so a failed attempt does not block later
            // logins.
            if (dataRepository.isImLoginRequestInProgress() == false) {
                dataRepository.setImLoginRequestInProgress(true);
            } else {
                AppLogger.d(TAG, "IM Login request not calling as it is duplicate request");
                return;
            }
            String url = UnityApplication.getImUrl();
            JSONObject item = new JSONObject();
            try {
                item.put("request", "IMLOGINREQUEST");
                item.put("loginid", getUserId());
                // The fresh token is sent as the secret key. It replaces the stored token only
                // after the relay answers 200.
                item.put("secretkey", token);
                item.put("group", dataRepository.getGroupOrEnterpriseName());
                item.put("timestamp", getTimeMillis());
                item.put("producttype", "AndroidPhone");
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in IM Login Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER IM Login Request: " + url);
            DESCodec desCodec = new DESCodec();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", "Bearer " + desCodec.desEncrypt(item.toString()));
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("url", url);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), item.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(headerMap)
                    .setParamsMap(paramMap)
                    .setRequestBody(requestBody)
                    .build();
            dataRepository.imLoginRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo info, SuccessModel responseBody) {
                    // The flag is cleared before the body is checked, so a non-200 body also
                    // allows the next login attempt.
                    dataRepository.setImLoginRequestInProgress(false);
                    AppLogger.d(TAG, "IM Login Request response: " + info.getResponseBody());
                    if (responseBody.getResponsecode() != null && responseBody.getResponsecode() == 200) {
                        // The token must be stored before the subscription calls below, because
                        // they build their contact URI from getFcmToken.
                        dataRepository.setFcmToken(token);
                        // When isOverridden is set, the flag is cleared, the old subscription is
                        // deleted (not as a logout, so a 200 also clears the stored id), a new
                        // subscription is requested and the network worker starts. These two
                        // requests run without waiting for each other. Otherwise an existing
                        // subscription is renewed or a new one is created, and queued messages are
                        // fetched.
                        if (dataRepository.isOverridden()) {
                            dataRepository.setIsOverridden(false);
                            deleteAdvanceCallSubscriptionRequest(dataRepository.getAdvanceCallSubscriptionId(), false);
                            advanceCallSubscriptionRequest();
                            view.startNetworkConnectivityWorker();
                        } else {
                            manageSubScription();
                            getMessagesRequest();
                        }
                        // Both paths then mark the first IM login as done and refresh the DND,
                        // forwarding, voicemail and IM status through getSelectedStatus.
                        dataRepository.setIsImLoginforFirstTime(false);
                        getSelectedStatus();
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "IM Login response onError: " + info.getResponseCode());
                    dataRepository.setImLoginRequestInProgress(false);
                }

                @Override
                public void onDataNotAvailable(RequestInfo info) {
                    AppLogger.d(TAG, "IM Login response onDataNotAvailable: " + info.getResponseCode());
                    dataRepository.setImLoginRequestInProgress(false);
                }

                @Override
                public void onNetworkNotAvailable(RequestInfo info) {
                    AppLogger.d(TAG, "IM Login response onNetworkNotAvailable: " + info.getResponseCode());
                    dataRepository.setImLoginRequestInProgress(false);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception sendRegistrationToServer: " + e);
            dataRepository.setImLoginRequestInProgress(false);
        }
    }

    private void manageSubScription() {
        try {
            // A stored subscription id means there is a subscription to renew with an update. An
            // empty id means a new one is requested. If the update fails, it falls back to
            // creating a new one as well.
            String advanceCallSubScriptionId = dataRepository.getAdvanceCallSubscriptionId();
            if (!advanceCallSubScriptionId.isEmpty()) {
                updateAdvanceCallSubscriptionRequest(advanceCallSubScriptionId);
            } else {
                advanceCallSubscriptionRequest();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception manageSubScription: " + e);
        }
    }

    @Override
    public void getMessagesRequest() {
        try {
            // Asks the relay for the messages queued for this user, using the same JSON and Bearer
            // scheme as login. Results are saved locally and then acknowledged by id through
            // receivedMessageRequest.
            String url = UnityApplication.getImUrl();
            JSONObject item = new JSONObject();
            try {
                item.put("request", "GETMESSAGES");
                item.put("loginid", getUserId());
                item.put("group", dataRepository.getGroupOrEnterpriseName());
                item.put("secretkey", dataRepository.getFcmToken());
                item.put("timestamp", getTimeMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Get messages Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Get messages Request: " + url);
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("url", url);
            DESCodec desCodec = new DESCodec();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", "Bearer " + desCodec.desEncrypt(item.toString()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), item.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();
            dataRepository.getMessagesRequest(requestPattern, new ResponseCallback<GetMessagesModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, GetMessagesModel responseBody) {
                    // Null data or an empty list does nothing: no rows are written, no redirect
                    // happens and nothing is acknowledged.
                    if (responseBody.getData() != null) {
                        List<GetMessagesData> list = responseBody.getData();
                        if (list.size() > 0) {
                            for (GetMessagesData data : list) {
                                // Each stored string is decoded by the shared ClientKempCodec.
                                // Entries that are not text messages, or that throw while being
                                // read, are logged and skipped, and the loop moves on to the next
                                // entry.
                                Message msg = mClientKempCodec.decode(data.getMessage());
                                AppLogger.d(TAG, "getMessagesData: " + data.getMessage());
                                try {
                                    if (msg instanceof TextMessage2 || msg instanceof TextMessage) {
                                        TextMessage2 txtMsg = (TextMessage2) msg;
                                        String sender = txtMsg.getSender().toString();
                                        String message = txtMsg.getText().toString();
                                        AppLogger.d(TAG, "sender: " + sender + " message: " + message);

                                        //getting IM message unique id
                                        String unique_id = getImMessageNotificationIdFromUserId(sender);
                                        // The display name stays empty when the directory lookup
                                        // throws, so a message from a sender not in the directory
                                        // is still stored.
                                        String name = "";
                                        try {
                                            name = dataRepository.getDirectoryNameInDbFromUserId(sender);
                                        } catch (Exception e) {

                                        }
                                        // Each message becomes a received row (sendOrReceive 0)
                                        // that is not yet notified (notify 0). It keeps the
                                        // relay's id and is stamped with the device's current
                                        // time, not a server time.
                                        ImMessages imMessage = new ImMessages();
                                        imMessage.setId(data.getId());
                                        imMessage.setUserId(sender);
                                        imMessage.setMessage(message);
                                        imMessage.setTime(Calendar.getInstance(TimeZone.getDefault()).getTime());
                                        imMessage.setSendOrReceive(0);
                                        imMessage.setUniqueid(unique_id);
                                        imMessage.setNotify(0);
                                        imMessage.setName(name);
                                        // Each message is inserted by its own background task, so
                                        // inserts may finish after the redirect below has run.
                                        insertAllImMessages(imMessage);
                                    } else {
                                        AppLogger.d(TAG, "Parsing error");
                                    }
                                } catch (Exception e) {
                                    AppLogger.d(TAG, "Error in parsing message: " + e);
                                }
                            }
                            // After the loop, the view is sent once to the notification screen.
                            // Only the id of the last list entry is acknowledged, whatever the
                            // parse outcome of each entry.
                            view.redirectToNotificationScreen();
                            receivedMessageRequest(list.get(list.size() - 1).getId());
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Get messages Request onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getMessagesRequest: " + e);
        }
    }

    private void insertAllImMessages(ImMessages messages) {
        try {
            // Writes one message row off the main thread. onPostExecute adds nothing, and a
            // failure to start the task is only logged.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.insertAllImMessages(messages);
                    return null;
                }

                @Override
                protected void onPostExecute(Void response) {
                    super.onPostExecute(response);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception insertAllImMessages: " + e);
        }
    }

    private void receivedMessageRequest(int id) {
        try {
            // Sends the relay the message id the client has received, along with the usual login
            // id, group, token and timestamp. The reply is only logged, and errors cause no retry.
            String url = UnityApplication.getImUrl();
            JSONObject item = new JSONObject();
            try {
                item.put("request", "GETMESSAGESRECEIVED");
                item.put("loginid", getUserId());
                item.put("group", dataRepository.getGroupOrEnterpriseName());
                item.put("secretkey", dataRepository.getFcmToken());
                item.put("timestamp", getTimeMillis());
                item.put("id", id);
            } catch (JSONException e) {
                AppLogger.d(TAG, "Exception receivedMessageRequest input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Received message Request: " + url);
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("url", url);
            DESCodec desCodec = new DESCodec();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", "Bearer " + desCodec.desEncrypt(item.toString()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), item.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();
            dataRepository.receivedMessageRequest(requestPattern, new ResponseCallback<SuccessModel>() {
                @Override
                public void onSuccess(RequestInfo info, SuccessModel responseBody) {
                    AppLogger.d(TAG, "Received message Request: " + responseBody.getResponsecode());
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Received message Request onError response code:" + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception receivedMessageRequest: " + e);
        }
    }

    private void updateAdvanceCallSubscriptionRequest(String advanceCallSubscriptionId) {
        try {
            // Builds an XML Subscription document in the namespace shown. It carries the existing
            // subscriptionId, the user as both subscriber and target, the Advanced Call event, an
            // expires value of 3600, and a contact URI made of the IM URL, /android/ and the
            // stored FCM token.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Subscription");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "subscriptionId");
                serializer.text(advanceCallSubscriptionId);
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
                AppLogger.d(TAG, "Exception updateAdvanceCallSubscriptionRequest input: " + e);
            }
            // The subscription id appears both in the body and in the subscription path of the
            // URL.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", dataRepository.getXsiEventsApplicationId(), advanceCallSubscriptionId);
            AppLogger.d(TAG, "CLIENT --> SERVER Update advance call subscription Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();
            dataRepository.updateAdvanceCallSubscriptionRequest(requestPattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {
                @Override
                public void onSuccess(RequestInfo info, AdvanceCallSubscriptionModel responseBody) {
                    AppLogger.d(TAG, "Update advance call subscription response code: " + info.getResponseCode());
                    // Any non-200 reply, or an error, falls back to
                    // advanceCallSubscriptionRequest. A new id is then stored on success instead
                    // of retrying the old one.
                    if (info.getResponseCode() != 200) {
                        advanceCallSubscriptionRequest();
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Update advance call subscription onError: " + info.getResponseCode());
                    advanceCallSubscriptionRequest();
                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception updateAdvanceCallSubscriptionRequest: " + e);
        }
    }

    @Override
    public void advanceCallSubscriptionRequest() {
        try {
            view.showLoadingIndicator();
            // The body matches the update request except that it has no subscriptionId; the id
            // comes back in the reply and is stored there.
            XmlSerializer serializer = Xml.newSerializer();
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
                AppLogger.d(TAG, "Exception advanceCallSubscriptionRequest input: " + e);
            }

            // Creation goes to the user's path, while update and delete use the subscription path
            // with the id.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/user/%s", dataRepository.getXsiEventsApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Advance call subscription Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();
            dataRepository.advanceCallSubscriptionRequest(requestPattern, new ResponseCallback<AdvanceCallSubscriptionModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, AdvanceCallSubscriptionModel responseBody) {
                    // Only a non-null returned id is stored. manageSubScription later renews the
                    // subscription by this id, and deleteAdvanceCallSubscriptionRequest removes it
                    // by this id.
                    if (responseBody.getSubscriptionId() != null) {
                        AppLogger.d(TAG, "Advance call subscription id: " + responseBody.getSubscriptionId());
                        dataRepository.setAdvanceCallSubscriptionId(responseBody.getSubscriptionId());
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Advance call subscription onError: " + info.getResponseCode());
                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception advanceCallSubscriptionRequest: " + e);
        }
    }

    @Override
    public void checkIfContactLoaded() {
        // Resumes fetching only when three things are true: a saved fetch status exists, no sync
        // is running, and the directory has not finished loading. If any one of them fails, the
        // fetch service is not started.
        if (!dataRepository.getApiFetchStatus().isEmpty() && !UnityApplication.getContext().isSyncInProgress() && !dataRepository.isDirectoryLoadingFinished()) {
            AppLogger.d(TAG, "Contacts loading status is not empty. Continuing from last position.");
            view.startContactsFetchService();
        }


    }

    //******************** Logic for showing buttons like contacts or Favorites button supporting group and broadsoft directory *****************
    @Override
    public String isContactTab() {
        // Returns a tab key instead of a boolean: contactsTab when the repository flag is set,
        // favoritesTab otherwise.
        return dataRepository.isContactTab() ? "contactsTab" : "favoritesTab";
    }


    @Override
    public void resetContactFetchingService() {
        // Clears the overall and per-directory finished flags and the saved fetch status. The next
        // load therefore starts over, and checkIfContactLoaded finds nothing to resume.
        dataRepository.setDirectoryLoadingFinished(false);
        dataRepository.setIsGroupDirFinished(false);
        dataRepository.setIsComDirFinished(false);
        dataRepository.setIsPersonalDirFinished(false);
        dataRepository.setIsPhoneDirFinished(false);
        dataRepository.setApiFetchStatus("");
    }

    @Override
    public void callBackProcedure(String number) {
        try {
            // The progress message is shown before the request is built, even if the request later
            // fails.
            view.showMessage("Call back in progress...");
            // tel: is added only when it appears nowhere in the number. The result is passed
            // through getEncodedNumber into the address query of a new-call request.
            if (!number.contains("tel:")) {
                number = "tel:" + number;
            }
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/new?address=%s", dataRepository.getXsiApplicationId(), getUserId(),
                    getEncodedNumber(number));
            AppLogger.d(TAG, "CLIENT --> SERVER Call back Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            // Success is only logged. An error shows the server summary when there is one.
            dataRepository.callBackRequest(requestPattern, new ResponseCallback<CallBackModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, CallBackModel responseBody) {
                    AppLogger.d(TAG, "Call back response code: " + info.getResponseCode());
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Call back onError response code: " + info.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Call back onError summary: " + error.getSummary());
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception callBackRequest: " + e);
        }
    }

    @Override
    public void setTempOutGoingCallType(String outGoingCallType) {
        // Stores the choice made at the prompt. makeCall passes it back to promptforEachCall on
        // the next prompted call.
        dataRepository.setTempOutGoingCallType(outGoingCallType);
    }

    @Override
    public void callThroughProcedure(String number) {
        try {
            view.showMessage("Call through in progress...");
            // The calling party is the selected location from
            // getSelectedBroadWorksAnyWhereLocation and the called party is the number. Both go
            // through getEncodedNumber before being put into the query.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/imrn?callingPartyAddress=%s&calledPartyAddress=%s",
                    dataRepository.getXsiApplicationId(), getUserId(), getEncodedNumber(dataRepository.getSelectedBroadWorksAnyWhereLocation()), getEncodedNumber(number));
            AppLogger.d(TAG, "CLIENT --> SERVER Call through Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            headerMap.put("Content-type", "text/plain; charset=UTF-8");


            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.callThroughRequest(requestPattern, new ResponseCallback<CallThroughModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, CallThroughModel responseBody) {
                    AppLogger.d(TAG, "Call through response code: " + info.getResponseCode());
                    // The reply carries an imrn number. The view receives it as a single-entry
                    // list whose text is Call followed by that value, for example "Call 5550100".
                    if (responseBody != null && responseBody.getImrn() != null) {
                        AppLogger.d(TAG, responseBody.getImrn());
                        List<String> msgList = new ArrayList<>();
                        msgList.add("Call " + responseBody.getImrn());
                        view.callImrn(msgList);
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Call through onError response code: " + info.getResponseCode() + " " + error.getSummary());
                    // On error the view receives the server summary, which may be null, together
                    // with the number exactly as passed in.
                    view.duplicateImrnCall(error.getSummary(), number);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception callThroughRequest: " + e);
        }
    }

    /**
     * Android call!
     */
    private void androidCall(String number) {
        // Dials as an ordinary mobile call through the view, with no server request.
        view.androidCall(number);
    }

    /**
     * check voice mail active or not
     **/

    @Override
    public void checkIfVoiceMail() {
        checkIfVoiceMailActive();
    }

    @Override
    public void makeCallContacts(String outGoingCallType, Directories data, String callId) {
        try {
            // A non-empty callId skips dialling and shows the entry's numbers as options bound to
            // that callId.
            if (!callId.isEmpty()) {
                view.callOptionsforDirectory(toCallListfromDirectories(data), callId);
            } else if (data.getType().equals("groupDirectory") || data.getType().equals("enterpriseDirectory")) {
                if (data.getFullNumber() != null) {
                    makeCall(outGoingCallType, data.getFullNumber(), callId);
                } else if (data.getExtn() != null) {
                    makeCall(outGoingCallType, data.getExtn(), callId);
                } else if (data.getMobile() != null) {
                    makeCall(outGoingCallType, data.getMobile(), callId);
                }
            } else {
                // For other entry types, the list from toCallListfromDirectories decides: more
                // than one item shows a chooser, and a single item is dialled directly with an
                // empty callId.
                List<String> data1 = toCallListfromDirectories(data);
                String type = "normalcall";
                if (data1.size() > 1) {
                    view.callOptionsforDirectory(data1, "");
                } else {
                    // An empty list makes get(0) throw, and the catch below only logs it.
                    String temp = data1.get(0);
                    String[] tempData = temp.split(" ");
                    // The first word of the single item picks the call type. For example, "Call
                    // 5551234" starts with Call and stays a normal call, while any other first
                    // word switches to transfer. The number dialled is the result of
                    // removeCallType.
                    if (!tempData[0].equals("Call")) {
                        type = "transfercall";
                    }
                    temp = removeCallType(data1.get(0));
                    AppLogger.d(TAG, "Selected: " + data1.get(0) + " Selected callType: " + type + "  number: " + temp);
                    makeCall(type, temp, callId);
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception makeCallContacts: " + e);
        }
    }

    /**
     * Check DND ,CFA , voicemail
     **/
    @Override
    public void getSelectedStatus() {
        try {
            // A service is queried only if it is assigned, so an unassigned service keeps its flag
            // unchanged, false from construction. IM status is requested every time, and each
            // request replies on its own.
            java.util.Set<String> service = dataRepository.getAssignedService();
            if (service.contains("Do Not Disturb")) {
                getDndIsActive();
            }
            if (service.contains("Call Forwarding Always")) {
                getCfaActive();
            }
            if (service.contains("Voice Messaging User")) {
                getVMActive();
            }
            getImStatus();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getSelectedStatus: " + e);
        }
    }

    @Override
    public boolean isVoiceMailEnabled() {
        return dataRepository.isVoiceMailEnabled();
    }

    @Override
    public boolean isOverridden() {
        return dataRepository.isOverridden();
    }

    @Override
    public void logout() {
        // The subscription delete is marked as a logout, so even a 200 keeps the stored id and the
        // overridden flag. The IM logout is sent right away, without waiting for the delete to
        // finish.
        deleteAdvanceCallSubscriptionRequest(dataRepository.getAdvanceCallSubscriptionId(), true);
        logOutRequest();
    }

    private void logOutRequest() {
        try {
            // Sends the relay an IMLOGOUTREQUEST with the stored token, using the same JSON body
            // and Bearer header as the IM login.
            String url = UnityApplication.getImUrl();
            JSONObject item = new JSONObject();
            try {
                item.put("request", "IMLOGOUTREQUEST");
                item.put("loginid", dataRepository.getUserId());
                item.put("secretkey", dataRepository.getFcmToken());
                item.put("group", dataRepository.getGroupOrEnterpriseName());
                item.put("timestamp", getTimeMillis());
                item.put("producttype", "AndroidPhone");
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in IM Logout Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER IM Logout Request: " + url);
            DESCodec desCodec = new DESCodec();
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", "Bearer " + desCodec.desEncrypt(item.toString()));
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("url", url);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), item.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setHeaderMap(headerMap)
                    .setParamsMap(paramMap)
                    .setRequestBody(requestBody)
                    .build();
            dataRepository.imLogOutRequest(requestPattern, new ResponseCallback<SuccessModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, SuccessModel responseBody) {
                    // Only a body code of 200 has an effect. With isOverridden set, the screen
                    // finishes; otherwise a new IM login starts immediately, which is how the
                    // keep-alive failure path rebuilds the session.
                    if (responseBody.getResponsecode() != null && responseBody.getResponsecode() == 200) {
                        AppLogger.d(TAG, "IM logout response code: " + responseBody.getResponsecode());
                        if (dataRepository.isOverridden()) {
                            view.finish();
                        } else {
                            imLoginRequest();
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "IM logout onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception logOutRequest: " + e);
        }
    }

    private void deleteAdvanceCallSubscriptionRequest(String advanceCallSubscriptionId, boolean isFromLogout) {
        try {
            // The subscription id is placed into the subscription path. The request has no body.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-events/v2.0/subscription/%s", dataRepository.getXsiEventsApplicationId(), advanceCallSubscriptionId);
            AppLogger.d(TAG, "CLIENT --> SERVER Delete advance call subscription Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.deleteAdvanceCallSubscriptionRequest(requestPattern, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(RequestInfo info, Object responseBody) {
                    AppLogger.d(TAG, "Delete advance call subscription response code: " + info.getResponseCode());
                    // Outside logout, a 200 clears the stored id and the overridden flag, so
                    // manageSubScription will create a new subscription instead of renewing one.
                    if (info.getResponseCode() == 200 && !isFromLogout) {
                        dataRepository.setAdvanceCallSubscriptionId("");
                        dataRepository.setIsOverridden(false);
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Delete advance call subscription onError: " + info.getResponseCode());
                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception deleteAdvanceCallSubscriptionRequest: " + e);
        }
    }

    @Override
    public String getStatustype() {
        return dataRepository.getUserStatusType();
    }

    @Override
    public boolean isImLoginforFirstTime() {
        return dataRepository.isImLoginforFirstTime();
    }

    private void getDndIsActive() {
        // The flag is cleared before the request is sent. A failed or null reply therefore leaves
        // DND counted as inactive without calling setStatus.
        isDNDActive = false;
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/donotdisturb", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER DND Request: " + url);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", url);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getDnd(requestPattern, new ResponseCallback<DndModel>() {
                @Override
                public void onSuccess(RequestInfo info, DndModel responseBody) {
                    if (responseBody != null) {
                        try {
                            // The whole reply is stored as a string through convertModelToString.
                            // Boolean.parseBoolean returns true only for true in any letter case,
                            // so null or any other text means inactive.
                            dataRepository.storeDnd(convertModelToString(responseBody));
                            isDNDActive = Boolean.parseBoolean(responseBody.getActive());
                            setStatus();
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getDnd onSuccess: " + e);
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "DND Request onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getDndIsActive: " + e);
        }
    }

    private void setStatus() {
        // The update time is stamped first, even if a view call below throws. This restarts the
        // interval read by isUserStatusFetchIntervalReached.
        dataRepository.setStatusUpdatedTime(getTimeMillis());
        try {
            // The priority order is DND, then forwarding, then always-to-voicemail, then IM
            // status. For example, with DND false, forwarding true and IM status Away, the stored
            // type is CallForwardingAlways, the color is red and the IM text is cleared.
            if (isDNDActive) {
                dataRepository.setUserStatusType("DoNotDisturb");
                dataRepository.setStatusColor(view.getColor("red"));
                dataRepository.setUserImStatus("");
                view.setUserStatus("DoNotDisturb", "");
            } else if (isCfaActive) {
                dataRepository.setUserStatusType("CallForwardingAlways");
                dataRepository.setStatusColor(view.getColor("red"));
                dataRepository.setUserImStatus("");
                view.setUserStatus("CallForwardingAlways", "");
            } else if (isVoicemailActive) {
                dataRepository.setUserStatusType("alwaysRedirectToVoiceMail");
                dataRepository.setStatusColor(view.getColor("blue"));
                dataRepository.setUserImStatus("");
                view.setUserStatus("alwaysRedirectToVoiceMail", "");
            } else if (!extensionStatus.equals("None")) {
                dataRepository.setUserStatusType("IMMESSAGE");
                dataRepository.setStatusColor(view.getColor("blue"));
                dataRepository.setUserImStatus(extensionStatus);
                view.setUserStatus("IMMESSAGE", extensionStatus);
            } else {
                dataRepository.setUserStatusType("");
                dataRepository.setStatusColor(view.getColor("blue"));
                dataRepository.setUserImStatus("");
                view.setUserStatus("", extensionStatus);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception setStatus: " + e);
        }
    }

    @Override
    public void getImStatus() {
        try {
            // With no token, the relay is not queried and extensionStatus keeps its current value.
            if (dataRepository.getFcmToken().isEmpty()) {
                return;
            }
            String url = UnityApplication.getImUrl();
            // extensionStatus is reset to the view's string for none before the request. A failed
            // request leaves that value in place for the next setStatus from another reply.
            extensionStatus = view.getStringResource("none");
            DESCodec desCodec = new DESCodec();
            JSONObject item = new JSONObject();
            try {
                // targetusers holds only this user's id, so the request asks for the user's own
                // status.
                JSONArray array = new JSONArray();
                array.put(getUserId());
                item.put("targetusers", array);
                item.put("request", "GETSTATUS");
                item.put("loginid", getUserId());
                item.put("group", dataRepository.getGroupOrEnterpriseName());
                item.put("secretkey", dataRepository.getFcmToken());
                item.put("timestamp", getTimeMillis());
            } catch (JSONException e) {
                AppLogger.d(TAG, "Exception getImStatus input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Get IM status Request: " + url);
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("authorization", "Bearer " + desCodec.desEncrypt(item.toString()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), item.toString());
            // Unlike the other IM requests, this one passes the URL through setParam instead of a
            // params map.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(requestBody)
                    .setHeaderMap(headerMap)
                    .setParam(url)
                    .build();
            dataRepository.getImStatus(requestPattern, new ResponseCallback<GetImStatusModel>() {
                @Override
                public void onSuccess(RequestInfo info, GetImStatusModel responseBody) {
                    if (responseBody.getResponsecode() != null && responseBody.getResponsecode() == 200) {
                        List<GetImStatusData> tempData = responseBody.getData();
                        String[] data;
                        String tempStatus;
                        DESCodec desCodec = new DESCodec();
                        // Only the first data entry is read. Its extensionstatus is decoded with
                        // desDecrypt and split on semicolons into entries.
                        if (tempData.get(0).getExtensionstatus() != null) {
                            data = desCodec.desDecrypt(responseBody.getData().get(0).getExtensionstatus()).split(";");
                            for (String s : data) {
                                if (s.contains("CurrentStatus")) {
                                    // substring(14) drops the 13 letters of CurrentStatus plus one
                                    // separator, so it expects the entry to begin with that word.
                                    // For example, CurrentStatus=Away gives Away, which is mapped
                                    // through getStringResource and applied by setStatus.
                                    tempStatus = s.substring(14);
                                    extensionStatus = view.getStringResource(tempStatus);
                                    setStatus();
                                }
                            }
                        } else { // no IM status at the relay (cleared)
                            // Setting the exact literal None makes setStatus skip the IM branch
                            // and store the empty status type.
                            extensionStatus = "None";
                            setStatus();
                        }
                    }
                    AppLogger.d(TAG, "Im Status: " + extensionStatus);
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Get IM status onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getImStatus: " + e);
        }
    }

    private void getCfaActive() {
        // The flag is cleared first. The service check here repeats the one in getSelectedStatus,
        // so a call for an unassigned service sends nothing and leaves forwarding inactive.
        isCfaActive = false;
        try {
            if (dataRepository.getAssignedService().contains("Call Forwarding Always")) {
                String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callforwardingalways", dataRepository.getXsiApplicationId(), getUserId());
                AppLogger.d(TAG, "CLIENT --> SERVER CFA Request: " + url);
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("url", url);
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

                RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                        .setParamsMap(paramMap)
                        .setHeaderMap(headerMap)
                        .build();
                dataRepository.getCfa(requestPattern, new ResponseCallback<CfaModel>() {
                    @Override
                    public void onSuccess(RequestInfo info, CfaModel responseBody) {
                        if (responseBody != null) {
                            try {
                                dataRepository.storeCfa(convertModelToString(responseBody));
                                // As with DND, only a parsed true marks forwarding active.
                                // setStatus runs after every non-null reply, whether the result is
                                // active or not.
                                isCfaActive = Boolean.parseBoolean(responseBody.getActive());
                                setStatus();

                            } catch (Exception e) {
                                AppLogger.d(TAG, "Exception in getCfa onSuccess: " + e);
                            }
                        }
                    }

                    @Override
                    public void onError(RequestInfo info, APIError error) {
                        AppLogger.d(TAG, "CFA Request onError: " + info.getResponseCode());
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getCfaActive: " + e);
        }
    }

    private void getVMActive() {
        // The flag is reset before the request, like the other service flags.
        isVoicemailActive = false;
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/voicemessaging", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Voice Mail Request: " + url);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getVoiceMail(requestPattern, new ResponseCallback<VoiceMailModel>() {
                @Override
                public void onSuccess(RequestInfo info, VoiceMailModel responseBody) {
                    if (responseBody != null) {
                        try {
                            AppLogger.d(TAG, "VoiceMail:active" + responseBody.getActive());
                            dataRepository.storeVoiceMail(convertModelToString(responseBody));
                            // Voicemail counts only when both active and alwaysRedirectToVoiceMail
                            // parse as true. For example, active true with redirect false leaves
                            // the flag false and skips setStatus, so the display changes only on
                            // the next setStatus from another reply.
                            if (Boolean.parseBoolean(responseBody.getActive())) {
                                isVoicemailActive = Boolean.parseBoolean(responseBody.getActive()) && Boolean.parseBoolean(responseBody.getAlwaysRedirectToVoiceMail());
                                if (isVoicemailActive) {
                                    setStatus();
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getCfa getVoiceMail: " + e);
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Get Voice Mail onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getVMActive: " + e);
        }
    }

    @Override
    public void getCallsXSI() {
        try {
            // Lists the user's current calls on the server. The result decides between a pull-call
            // prompt and saving call-control data.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls", dataRepository.getXsiApplicationId(), dataRepository.getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Getting BW calls Request: " + uri);
            //creating an url
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.checkBroadWorksCallRequest(requestPattern, new ResponseCallback<CheckBroadWorksCallModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, CheckBroadWorksCallModel responseBody) {
                    AppLogger.d(TAG, "Call list received succesfully for pull call/show call");
                    int calls = 0;
                    // An empty or missing call list clears call control. calls then stays 0, so
                    // neither branch below does anything.
                    if (responseBody != null && responseBody.getCalls() != null && responseBody.getCalls().size() > 0) {
                        calls = responseBody.getCalls().size();
                        AppLogger.d(TAG, "Call present for user: " + dataRepository.getUserId());
                        AppLogger.d(TAG, "The CallCount: " + calls);
                    } else {
                        removeCallControl();
                    }
                    // Without a native call, the user is offered a pull: several calls show the
                    // multipleCalls alert, and exactly one fetches its details to name the other
                    // party. With a native call, the details of every listed call are fetched to
                    // fill in call-control data.
                    if (!view.isNativeCallPresent()) {
                        if (calls > 0) {
                            if (calls > 1) {
                                view.showPullCallAlert("multipleCalls", "");
                            } else {
                                broadWorksCallDetailsRequest(responseBody.getCalls().get(0).getCallId(), false);
                            }
                        }
                    } else {
                        if (calls > 0) {
                            //request for all calls details
                            for (int i = 0; i < responseBody.getCalls().size(); i++) {
                                broadWorksCallDetailsRequest(responseBody.getCalls().get(i).getCallId(), true);
                            }
                        }
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo info) {
                    AppLogger.d(TAG, "No call present for user: " + dataRepository.getUserId());
                    // A no-data reply and an error both clear call control, the same way an empty
                    // list does.
                    removeCallControl();
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Getting BW calls onError: " + info.getResponseCode());
                    removeCallControl();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getCallsXSI: " + e);
        }
    }

    private void removeCallControl() {
        // The stored call list is emptied before the broadcast. The menu flag is saved as hidden
        // after the view hides the menu.
        dataRepository.setCallDatas("");
        view.sendCallControlBroadcast();
        view.showMenu(false);
        dataRepository.setCallControlMenuVisibility(false);
    }

    private String getStatus(String tempStatus) {
        String status;
        // Maps server call states to display text: Alerting becomes Ringing, Held becomes On hold,
        // and any other state, including an unknown one, becomes Active.
        if (tempStatus.contentEquals("Alerting")) {
            status = "Ringing";
        } else if (tempStatus.contentEquals("Held")) {
            status = "On hold";
        } else {
            status = "Active";
        }
        return status;
    }

    private void broadWorksCallDetailsRequest(String callId, boolean isFromNativeCall) {
        try {
            // isFromNativeCall chooses the use of the reply: naming the other party for a
            // pull-call alert, or saving full call data for call control.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER Check BW call details Request: " + uri);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);

            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.broadWorksCallDetailsRequest(requestPattern, new ResponseCallback<BroadWorksCallDetailsModel>(view) {
                @Override
                public void onSuccess(RequestInfo info, BroadWorksCallDetailsModel responseBody) {
                    if (!isFromNativeCall) {
                        // The server name is used unless it is null or one of Unavailable,
                        // Anonymous or private number, in any letter case. If the remote party is
                        // missing altogether, the alert shows Unavailable.
                        String remoteParty = "Unavailable";
                        if (responseBody.getRemoteParty() != null) {
                            if (responseBody.getRemoteParty().getName() != null && !responseBody.getRemoteParty().getName().equalsIgnoreCase("Unavailable") && !responseBody.getRemoteParty().getName().equalsIgnoreCase("Anonymous") && !responseBody.getRemoteParty().getName().equalsIgnoreCase("private number")) {
                                remoteParty = responseBody.getRemoteParty().getName();
                            } else {
                                String tempName = "";
                                if (responseBody.getRemoteParty().getAddress() != null) {
                                    // The first lookup key is % followed by getLast6Digits of the
                                    // address. If that finds nothing and a non-empty user id
                                    // exists, the name is looked up by user id.
                                    tempName = dataRepository.contactLookUp("%" + getLast6Digits(responseBody.getRemoteParty().getAddress()));
                                }
                                if ((tempName == null || tempName.isEmpty()) && responseBody.getRemoteParty().getUserId() != null && !responseBody.getRemoteParty().getUserId().isEmpty()) {
                                    tempName = dataRepository.contactLookUpNameByUserId(responseBody.getRemoteParty().getUserId());
                                }
                                // When both lookups fail, the server name is used anyway, even a
                                // placeholder. For example, name Anonymous with no match and no
                                // user id gives Anonymous, while a null or empty name keeps
                                // Unavailable.
                                if (tempName == null || tempName.isEmpty()) {
                                    if (responseBody.getRemoteParty().getName() != null && !responseBody.getRemoteParty().getName().isEmpty()) {
                                        remoteParty = responseBody.getRemoteParty().getName();
                                    }
                                } else {
                                    remoteParty = tempName;
                                }
                            }
                        }
                        view.showPullCallAlert("singleCall", remoteParty);
                    } else {
                        String service = dataRepository.getSelectedService();
                        AppLogger.d(TAG, "selectedService: " + service + " bwaNo: " + dataRepository.getSelectedBroadWorksAnyWhereLocation());
                        // Call data is saved only for the direct service, or when
                        // isSamePhoneNumber matches the call's endpoint address with the selected
                        // location. Other calls are only logged as a mismatch.
                        if (service.equals("Direct Mobility") || (responseBody.getEndpoint().getAddress() != null && isSamePhoneNumber(responseBody.getEndpoint().getAddress(), dataRepository.getSelectedBroadWorksAnyWhereLocation()))) {
                            try {
                                AppLogger.d(TAG, "endPointAddress: " + responseBody.getEndpoint().getAddress() + " bwaNo: " + dataRepository.getSelectedBroadWorksAnyWhereLocation() + " is Same");

                            } catch (Exception e) {

                            }

                            // The native call is checked again when the reply arrives, so a call
                            // that ended while the request was out is not saved.
                            if (view.isNativeCallPresent()) {
                                String responsecallId = "";
                                if (responseBody.getCallId() != null) {
                                    responsecallId = responseBody.getCallId();
                                }
                                CallData call = new CallData();
                                call.setCallId(responsecallId);
                                // Any personality other than Terminator, in any letter case, is
                                // stored as Originator.
                                if (responseBody.getPersonality().equalsIgnoreCase("Terminator")) {
                                    call.setPersonality("Terminator");
                                } else {
                                    call.setPersonality("Originator");
                                }
                                if (responseBody.getState() != null) {
                                    call.setStatus(getStatus(responseBody.getState()));
                                }
                                // The party name is resolved by the same rules as for the
                                // pull-call alert, except that a missing remote party, or one with
                                // no name and no lookup match, is stored as Unavailable.
                                if (responseBody.getRemoteParty() != null) {
                                    if (responseBody.getRemoteParty().getName() != null && !responseBody.getRemoteParty().getName().equalsIgnoreCase("Unavailable") && !responseBody.getRemoteParty().getName().equalsIgnoreCase("Anonymous") && !responseBody.getRemoteParty().getName().equalsIgnoreCase("private number")) {
                                        call.setRemotePartyName(responseBody.getRemoteParty().getName());
                                    } else {
                                        String tempName = "";
                                        if (responseBody.getRemoteParty().getAddress() != null) {
                                            tempName = dataRepository.contactLookUp("%" + getLast6Digits(responseBody.getRemoteParty().getAddress()));
                                        }
                                        if ((tempName == null || tempName.isEmpty()) && responseBody.getRemoteParty().getUserId() != null && !responseBody.getRemoteParty().getUserId().isEmpty()) {
                                            tempName = dataRepository.contactLookUpNameByUserId(responseBody.getRemoteParty().getUserId());
                                        }
                                        if (tempName == null || tempName.isEmpty()) {
                                            if (responseBody.getRemoteParty().getName() != null && !responseBody.getRemoteParty().getName().isEmpty()) {
                                                call.setRemotePartyName(responseBody.getRemoteParty().getName());
                                            } else {
                                                call.setRemotePartyName("Unavailable");
                                            }
                                        } else {
                                            call.setRemotePartyName(tempName);
                                        }
                                    }
                                } else {
                                    call.setRemotePartyName("Unavailable");
                                }
                                // Recording fields are set only when Call Recording is an assigned
                                // service. Otherwise they keep whatever CallData starts with, and
                                // saveCallData still copies those values over an existing entry.
                                if (dataRepository.getAssignedService().contains("Call Recording")) {
                                    call.setRecordingOption(dataRepository.getCallRecordingOption());
                                    call.setRecordingState(getCallRecordingState());
                                }
                                if (responseBody.getRemoteParty() != null && responseBody.getRemoteParty().getAddress() != null) {
                                    call.setRemotePartyAddress(responseBody.getRemoteParty().getAddress());
                                } else {
                                    call.setRemotePartyAddress("Unavailable");
                                }

                                if (responseBody.getRemoteParty() != null && responseBody.getRemoteParty().getUserId() != null) {
                                    call.setRemotePartyUserId(responseBody.getRemoteParty().getUserId());
                                }
                                if (responseBody.getStartTime() != null) {
                                    call.setStartTime(responseBody.getStartTime());
                                }
                                // The answer time is parsed as milliseconds and is never stored
                                // later than the device clock. For example, with the device at
                                // 1000 and an answer time of 1500, 1000 - 1500 is negative, so
                                // 1000 is stored.
                                if (responseBody.getAnswerTime() != null) {
                                    //answer time is gretaer

                                    if (Calendar.getInstance().getTimeInMillis() - Long.parseLong(responseBody.getAnswerTime()) < 0) {
                                        call.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                                    } else {
                                        call.setAnswerTime(responseBody.getAnswerTime());
                                    }

                                }
                                // Calls saved from here are marked as not conference. saveCallData
                                // copies that false onto any matching entry.
                                call.setConference(false);
                                saveCallData(call);
                            } else {
                                AppLogger.d(TAG, "No native call");
                            }
                        } else {
                            AppLogger.d(TAG, "End point address mismatch");
                        }
                    }
                }

                @Override
                public void onError(RequestInfo info, final APIError error) {
                    AppLogger.d(TAG, "Check BW call details onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception broadWorksCallDetailsRequest: " + e);
        }
    }

    private int getCallRecordingState() {
        // Maps the stored recording option to a state: 0 gives 2, 1 gives 0, 2 gives 3 and 3 gives
        // 1. Any other option keeps the default and gives 0.
        int recordingOption = dataRepository.getCallRecordingOption();
        String option = "0";
        switch (recordingOption) {
            case 0:
                option = "2";
                break;
            case 1:
                option = "0";
                break;
            case 2:
                option = "3";
                break;
            case 3:
                option = "1";
                break;
        }
        return Integer.parseInt(option);
    }

    private List<CallData> getCallDetailsList() {
        // Reads the JSON list saved by saveCallDataList. A null or empty string, malformed JSON,
        // or a JSON null all give a new empty list, so callers never receive null.
        Gson gson = new Gson();
        String strObject = dataRepository.getCallDatas();
        List<CallData> arrayList = null;
        Type type = new TypeToken<List<CallData>>() {
        }.getType();
        if (strObject != null && strObject.length() > 0) {
            try {
                arrayList = gson.fromJson(strObject, type);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception while parsing json string: " + e);
            }
        }
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }

    private void saveCallData(CallData call) {
        // Merges one call into the saved list and writes the whole list back before starting the
        // call-control screen.
        List<CallData> callDataArray = getCallDetailsList();
        AppLogger.d(TAG, "callDataSize: " + callDataArray.size());
        boolean isExist = false;
        if (callDataArray.size() > 0) {
            for (CallData callItem : callDataArray) {
                AppLogger.d(TAG, callItem.getCallId() + " equals " + call.getCallId());
                // Matching is by callId. Non-null fields of the new data replace the stored ones,
                // while recording option, recording state and the conference flag are always
                // copied. The loop stops at the first match, and a callId with no match is
                // appended.
                if (callItem.getCallId().contentEquals(call.getCallId())) {
                    isExist = true;
                    if (call.getPersonality() != null) {
                        callItem.setPersonality(call.getPersonality());
                    }
                    if (call.getRemotePartyName() != null) {
                        callItem.setRemotePartyName(call.getRemotePartyName());
                    }
                    if (call.getStatus() != null) {
                        callItem.setStatus(call.getStatus());
                    }
                    callItem.setRecordingOption(call.getRecordingOption());
                    callItem.setRecordingState(call.getRecordingState());
                    if (call.getRemotePartyAddress() != null) {
                        callItem.setRemotePartyAddress(call.getRemotePartyAddress());
                    }

                    if (call.getRemotePartyUserId() != null) {
                        callItem.setRemotePartyUserId(call.getRemotePartyUserId());
                    }
                    if (call.getStartTime() != null) {
                        callItem.setStartTime(call.getStartTime());
                    }
                    if (call.getAnswerTime() != null) {
                        callItem.setAnswerTime(call.getAnswerTime());
                    }
                    callItem.setConference(call.isConference());
                    break;
                }
            }
            if (!isExist) {
                callDataArray.add(call);
            }
        } else {
            callDataArray.add(call);
        }
        // The merged list is saved before the activity starts. The activity starts whether the
        // call was added or only updated.
        saveCallDataList(callDataArray);

        view.startCallControlActivity();
    }

    private void saveCallDataList(List<CallData> callDataArrayList) {
        try {
            AppLogger.d(TAG, "Saving call datas; Call list array size: " + callDataArrayList.size());
            // Serializes the whole list with Gson into the repository. This is the string that
            // getCallDetailsList reads and removeCallControl clears.
            dataRepository.setCallDatas(new Gson().toJson(callDataArrayList));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception saveCallDataList: " + e);
        }
    }

    public void retrieveStatus() {
        // Shows the persisted status type and IM text with no network request and without changing
        // the stored update time.
        view.setUserStatus(dataRepository.getUserStatusType(), dataRepository.getUserImStatus());
    }

    @Override
    public void resetDirectoryFetchStatus() {
        AppLogger.d(TAG, "Clearing contacts loading status.");
        // Only the fetch status is cleared, unlike resetContactFetchingService, so the finished
        // flags keep their values.
        dataRepository.setApiFetchStatus("");
    }


    private void retryKeepAlive(boolean isFromImLogoutInteration) {
        // retryCount values 0, 1 and 2 each allow one more keep-alive, so at most three retries
        // run until a keep-alive onSuccess resets the counter to 0. Each retry still goes through
        // the token and interval checks in keepAliveRequest.
        if (retryCount < 3) {
            AppLogger.d(TAG, "Keep alive Request Retry Count: " + retryCount);
            retryCount++;
            keepAliveRequest(isFromImLogoutInteration);
        }

    }

    @Override
    public void retrieveCall() {
        try {
            view.showLoadingIndicator();
            // Asks the server to retrieve the current call to the selected location. The location
            // is inserted into the address query as stored. The loading indicator is shown before
            // the request, and both outcomes are only logged.
            String uri = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/callretrieve?location=BroadWorksAnywhere&address=%s", dataRepository.getXsiApplicationId(), getUserId(), dataRepository.getSelectedBroadWorksAnyWhereLocation());
            AppLogger.d(TAG, "CLIENT --> SERVER Pull Call Request: " + uri);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("url", uri);
            //headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.pullCallRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo info, Object responseBody) {
                    AppLogger.d(TAG, "Pull call request placed succesfully");
                }

                @Override
                public void onError(RequestInfo info, APIError error) {
                    AppLogger.d(TAG, "Pull Call Request onError: " + info.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in retrieveCall: " + e);
        }
    }
}
