/*
 * Handles the call control settings screen: it lists the user's calls on an XSI server to show or
 * pull them, keeps an advanced call event subscription, caches the user's meet-me conference
 * bridges with their moderator PINs, and places outgoing calls by the selected service and
 * outgoing call type. Each server call builds a full URL from the redirected server address, pairs
 * it with a Basic authorization header in a RequestPattern, and hands it to DataRepository with a
 * ResponseCallback whose onSuccess or onError later drives the view. Call details and conference
 * bridges are read from the repository as JSON lists, merged by id, and written back whole.
 * Requests chain: the call list leads to one detail request per call, and the meet-me service
 * leads to the bridge list and then to one moderator PIN request per conference.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrolsettings;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.BroadWorksCallDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.callback.CallBackModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.callthrough.CallThroughModel;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.ConferenceBridgeModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist.ConferenceBridgeListModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist.UserConference;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.meetmeconference.MeetMeConferenceModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.moderatorpin.ModeratorPinModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

/**
 * Network results come back through anonymous ResponseCallback subclasses. Their onSuccess and
 * onError bodies run after the calling method has returned, so the try/catch blocks in these
 * methods only guard building and sending a request, not handling its response.
 */
public class CallControlSettingsPresenter extends BasePresenterImpl
        implements CallControlSettingsContract.Presenter {
    private static final String TAG = CallControlSettingsPresenter.class.getSimpleName();
    /**
     * Target of all UI effects, including those made from asynchronous response callbacks. It is
     * also passed to most ResponseCallback constructors.
     */
    private final CallControlSettingsContract.View view;
    private final DataRepository dataRepository;
    private DbManager dbManager;
    /**
     * Shared between getCallsXSI's success callback and its branching. It is reset to 0 at the
     * start of each call-list response, so it only reflects the most recent response.
     */
    private int callSize = 0;

    /**
     * parameterized constructor
     *
     * @param dataRepository repo
     * @param view           view
     */
    public CallControlSettingsPresenter(DataRepository dataRepository, CallControlSettingsContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void showCallClicked() {
        try {
            // Any action string other than "pullCall" takes the show path in getCallsXSI, which
            // fetches full details for every listed call.
            getCallsXSI("showCall");
        } catch (Exception e) {
            AppLogger.d(TAG, "showCallApiException: " + e);
        }
    }

    /**
     * Chooses between refreshing and creating the event subscription. A non-empty stored id means
     * one was created earlier, so it is updated. An empty id means none is known, so a new one is
     * requested. If the update fails, updateAdvanceCallSubscriptionRequest itself falls back to
     * creating a new one.
     */
    private void manageSubscription() {
        try {
            if (!dataRepository.getAdvanceCallSubscriptionId().isEmpty()) {
                updateAdvanceCallSubscriptionRequest(
                        dataRepository.getAdvanceCallSubscriptionId());
            } else {
                advanceCallSubscriptionRequest();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageSubscription:" + e);
        }
    }

    /**
     * Re-sends the full subscription document, including the existing subscriptionId, to the
     * subscription's own URL. The success callback falls back to a fresh subscription for any code
     * other than 200, and the error callback falls back for any failure.
     */
    private void updateAdvanceCallSubscriptionRequest(String subscriptionId) {
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            try {
                xmlSerializer.setOutput(stringWriter);
                // Builds the XSI Subscription XML in order: subscriptionId, subscriber, target
                // type and id (both the current user), the "Advanced Call" event package, expiry,
                // the HTTP contact URI for notifications, and the application id. The only
                // difference from advanceCallSubscriptionRequest's body is the leading
                // subscriptionId element.
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "Subscription");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                xmlSerializer.startTag("", "subscriptionId");
                xmlSerializer.text(subscriptionId);
                xmlSerializer.endTag("", "subscriptionId");
                xmlSerializer.startTag("", "subscriberId");
                xmlSerializer.text(getUserId());
                xmlSerializer.endTag("", "subscriberId");
                // Target id type: subscription for the call events of a User
                xmlSerializer.startTag("", "targetIdType");
                xmlSerializer.text("User");
                xmlSerializer.endTag("", "targetIdType");
                xmlSerializer.startTag("", "targetId");
                xmlSerializer.text(getUserId());
                xmlSerializer.endTag("", "targetId");
                // Event package
                xmlSerializer.startTag("", "event");
                xmlSerializer.text("Advanced Call");
                xmlSerializer.endTag("", "event");
                xmlSerializer.startTag("", "expires");
                xmlSerializer.text("3600");
                xmlSerializer.endTag("", "expires");
                xmlSerializer.startTag("", "httpContact");
                xmlSerializer.startTag("", "uri"); //HTTP URL used to do a POST when notifying the application
                // The notification URI is the IM base URL followed by "/android/" and this
                // device's FCM token. If the token changes, a later update replaces the URI stored
                // on the server.
                xmlSerializer.text(UnityApplication.getImUrl() + "/android/" + dataRepository.getFcmToken());
                xmlSerializer.endTag("", "uri");
                xmlSerializer.endTag("", "httpContact");
                xmlSerializer.startTag("", "applicationId");
                xmlSerializer.text("UnityMobileAndroid");
                xmlSerializer.endTag("", "applicationId");
                xmlSerializer.endTag("", "Subscription");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Update advance call subscription Request input: " + e);
            }
            // Addresses the existing subscription by id under the xsi-events application, unlike
            // the creation request, which posts under the user's path.
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-events/v2.0/subscription/%s",
                            dataRepository.getXsiEventsApplicationId(),
                            subscriptionId);
            AppLogger.d(TAG,
                    "CLIENT --> SERVER Update advance call subscription Request: " + url + " input: " + stringWriter.toString());
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> header = new HashMap<>();
            // OkHttp's Credentials.basic produces a "Basic " header value from the base64 of
            // "user:password". Here it uses the repository's user id, not getUserId().
            String credential = Credentials.basic(dataRepository.getUserId(), dataRepository.getPassword());
            header.put("Authorization", credential);
            RequestBody body;
            // The serialized XML string becomes the request body with an application/xml media
            // type.
            body = RequestBody.create(MediaType.parse("application/xml;"), stringWriter.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(header).setRequestBody(body).build();
            dataRepository.updateAdvanceCallSubscriptionRequest(requestPattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {

                @Override

                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel advanceCallSubscriptionModel) {

                    AppLogger.d(TAG, "Update advance call subscription response code: "
                            + requestInfo.getResponseCode());
                    // A success callback with any code other than 200 is treated as the
                    // subscription being gone, so a new one is created. For example, a success
                    // callback reporting 204 would also trigger re-creation.
                    if (requestInfo.getResponseCode() != 200) {
                        advanceCallSubscriptionRequest();
                    }
                }

                @Override

                public void onError(RequestInfo requestInfo, APIError error) {

                    AppLogger.d(TAG, "Update advance call subscription Request onError: " + requestInfo.getResponseCode());
                    // Any failed update, whatever its code, also falls back to creating a new
                    // subscription instead of retrying the update.
                    advanceCallSubscriptionRequest();

                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateAdvanceCallSubscriptionRequest:" + e);
        }
    }

    /**
     * Creates a new advanced call subscription for the current user. A returned subscription id is
     * stored so the next manageSubscription call takes the update path instead.
     */
    private void advanceCallSubscriptionRequest() {
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            try {
                xmlSerializer.setOutput(stringWriter);
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "Subscription");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                xmlSerializer.startTag("", "subscriberId");
                xmlSerializer.text(getUserId());
                xmlSerializer.endTag("", "subscriberId");
                // Target id type: subscription for the call events of a User
                xmlSerializer.startTag("", "targetIdType");
                xmlSerializer.text("User");
                xmlSerializer.endTag("", "targetIdType");
                xmlSerializer.startTag("", "targetId");
                xmlSerializer.text(getUserId());
                xmlSerializer.endTag("", "targetId");
                // Event package
                xmlSerializer.startTag("", "event");
                xmlSerializer.text("Advanced Call");
                xmlSerializer.endTag("", "event");
                xmlSerializer.startTag("", "expires");
                xmlSerializer.text("3600");
                xmlSerializer.endTag("", "expires");
                xmlSerializer.startTag("", "httpContact");
                xmlSerializer.startTag("", "uri"); //HTTP URL used to do a POST when notifying the application
                xmlSerializer.text(UnityApplication.getImUrl() + "/android/" + dataRepository.getFcmToken());
                xmlSerializer.endTag("", "uri");
                xmlSerializer.endTag("", "httpContact");
                xmlSerializer.startTag("", "applicationId");
                xmlSerializer.text("UnityMobileAndroid");
                xmlSerializer.endTag("", "applicationId");
                xmlSerializer.endTag("", "Subscription");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest input: " + e);
            }
            // The creation URL is scoped to the user id, not to a subscription id, because no id
            // exists yet.
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-events/v2.0/user/%s",
                            dataRepository.getXsiEventsApplicationId(),
                            dataRepository.getUserId());

            AppLogger.d(TAG,
                    "CLIENT --> SERVER Advance call subscription Request: " + url + " input: " + stringWriter.toString());
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> header = new HashMap<>();
            String credential = Credentials.basic(dataRepository.getUserId(), dataRepository.getPassword());
            header.put("Authorization", credential);
            RequestBody body;
            body = RequestBody.create(MediaType.parse("application/xml;"), stringWriter.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(header).setRequestBody(body).build();
            dataRepository.advanceCallSubscriptionRequest(requestPattern, new ResponseCallback<AdvanceCallSubscriptionModel>() {

                @Override

                public void onSuccess(RequestInfo requestInfo, AdvanceCallSubscriptionModel advanceCallSubscriptionModel) {
                    // The id is stored only when the response carries one. A response without an
                    // id leaves any previously stored id in place.
                    if (advanceCallSubscriptionModel.getSubscriptionId() != null) {
                        AppLogger.d(TAG, "Advance call subscription id: " + advanceCallSubscriptionModel.getSubscriptionId());
                        dataRepository.setAdvanceCallSubscriptionId(advanceCallSubscriptionModel.getSubscriptionId());
                    }
                }

                @Override

                public void onError(RequestInfo requestInfo, APIError error) {

                    // A creation failure is only logged. The stored subscription id is not
                    // cleared, so the next manageSubscription call still tries an update with it.
                    AppLogger.d(TAG, "Advance call subscription Request onError: " + requestInfo.getResponseCode());
                }

            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in advanceCallSubscriptionRequest:" + e);
        }
    }

    @Override
    public void pullCallClicked() {
        try {
            // "pullCall" makes getCallsXSI fetch light details for a single call, or alert the
            // user when there are zero or several calls.
            getCallsXSI("pullCall");
        } catch (Exception e) {
            AppLogger.d(TAG, "pullCallApiException: " + e);
        }
    }

    @Override
    public void retrieveCall() {
        AppLogger.d(TAG, "In retrieveCall");
        try {
            view.showLoadingIndicator();
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/calls/callretrieve?location=BroadWorksAnywhere&address=%s",
                            dataRepository.getXsiApplicationId(), getUserId(), dataRepository.getSelectedBroadWorksAnyWhereLocation());
            AppLogger.d(TAG, "CLIENT --> SERVER Pull Call Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> header = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            header.put("Authorization", credential);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(header).build();
            // Both outcomes are only logged. The view gets no result from this request apart from
            // whatever ResponseCallback does with the view passed to its constructor.
            dataRepository.pullCallRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {
                    AppLogger.d(TAG, "Pull call request placed succesfully");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Pull Call Request onError: " + requestInfo.getResponseCode());
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in retrieveCall: " + e);
        }
    }

    @Override
    public List<CallData> getCallDetailsList() {
        String json = dataRepository.getCallDatas();
        AppLogger.d(TAG, "Getting call details");
        ArrayList<CallData> list = null;
        try {
            // An anonymous TypeToken subclass keeps the generic List<CallData> type at runtime,
            // which Gson needs to create CallData elements instead of untyped maps.
            Type type = new TypeToken<List<CallData>>() {
            }.getType();
            if (json != null && json.length() > 0) {
                try {
                    list = new Gson().fromJson(json, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exeption while parsing json string: " + e);
                }
            }
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallDetailsList: " + e);
        }
        return list;
    }

    @Override
    public boolean isAppinForeground() {
        return dataRepository.isAppinForeground();
    }

    @Override
    public void setCallControlActive(boolean active) {
        dataRepository.setCallControlActive(active);
    }

    /**
     * Fetches the user's active call list, then branches on the action. For "pullCall", exactly
     * one call leads to a light details request, two or more show a "multipleCalls" alert, and
     * none shows "noCall". For any other action, every call gets a full details request, and an
     * empty list shows the call alert. For example, a response with 3 calls under "showCall" fires
     * 3 detail requests.
     */
    private void getCallsXSI(String action) {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/calls",
                            dataRepository.getXsiApplicationId(), dataRepository.getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Getting BW calls Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headers = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            headers.put("Authorization", credential);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headers).build();
            dataRepository.checkBroadWorksCallRequest(requestPattern, new ResponseCallback<CheckBroadWorksCallModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CheckBroadWorksCallModel checkBroadWorksCallModel) {
                    AppLogger.d(TAG, "Call list received succesfully for pull call/show call");
                    // Reset before reading the response, so a response with no calls leaves
                    // callSize at 0 and leads to the "noCall" alert or the call alert.
                    callSize = 0;
                    if (checkBroadWorksCallModel != null) {
                        if (checkBroadWorksCallModel.getCalls() != null) {
                            callSize = checkBroadWorksCallModel.getCalls().size();
                            AppLogger.d(TAG, "Call present for user: " + dataRepository.getUserId());
                            AppLogger.d(TAG, "The CallCount: " + callSize);
                        }
                    }
                    if (action.equals("pullCall")) {
                        // get call details lightly
                        if (callSize == 1) {
                            // Passing false selects the light path, which only resolves a caller
                            // name for the pull confirmation and saves nothing.
                            broadWorksCallDetailsRequest(checkBroadWorksCallModel.getCalls().get(0).getCallId(), false);
                        } else if (callSize > 1) {
                            view.showPullCallAlert("multipleCalls", "");
                        } else {
                            view.showPullCallAlert("noCall", "");
                        }
                    } else {
                        if (callSize > 0) {
                            // Passing true selects the heavy path. Each matching call is merged
                            // into the cached call list, and each save also starts the call
                            // control activity.
                            for (int i = 0; i < checkBroadWorksCallModel.getCalls().size(); i++) {
                                broadWorksCallDetailsRequest(checkBroadWorksCallModel.getCalls().get(i).getCallId(), true);
                            }
                        } else {
                            view.showCallAlert();
                        }

                    }

                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "No call present for user: " + dataRepository.getUserId());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Getting BW calls Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCallsXSI: " + e);
        }
    }

    /**
     * Maps an XSI call state to display text: "Alerting" becomes "Ringing", "Held" becomes "On
     * hold", and any other state, such as "Active", stays "Active". A null state throws inside the
     * try, so the catch also yields "Active".
     */
    private String getStatus(String state) {
        String status = "Active";
        try {
            if (state.contentEquals("Alerting")) {
                status = "Ringing";
            } else if (state.contentEquals("Held")) {
                status = "On hold";
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getStatus: " + e);
        }
        return status;
    }

    /**
     * Method to get data from server
     */
    private void broadWorksCallDetailsRequest(String callId, boolean showCallVisibility) {
        try {
            view.showLoadingIndicator();
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/calls/%s", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER Check BW call details Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headers = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            headers.put("Authorization", credential);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headers).build();

            dataRepository.broadWorksCallDetailsRequest(requestPattern, new ResponseCallback<BroadWorksCallDetailsModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, BroadWorksCallDetailsModel broadWorksCallDetailsModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Check BW call details request response: " + requestInfo.getResponseCode());
                    // In the light path the name starts as "Unavailable" and is replaced only by
                    // the steps below, so a response with no remote party still shows
                    // "Unavailable".
                    if (!showCallVisibility) {
                        String callerName = "Unavailable";
                        //getDetails lightly
                        if (broadWorksCallDetailsModel.getRemoteParty() != null) {
                            // The server name is used directly unless it is null or one of the
                            // placeholders "Unavailable", "Anonymous" or "private number",
                            // compared without case.
                            if (broadWorksCallDetailsModel.getRemoteParty().getName() != null &&
                                    !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("Unavailable") &&
                                    !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("Anonymous") &&
                                    !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("private number")) {

                                callerName = broadWorksCallDetailsModel.getRemoteParty().getName();
                            } else {
                                String glName = "";
                                if (broadWorksCallDetailsModel.getRemoteParty().getAddress() != null) {
                                    // The contact lookup key is a leading "%" followed by what
                                    // getLast6Digits returns for the remote address.
                                    String lookUpString = "%" + getLast6Digits(broadWorksCallDetailsModel.getRemoteParty().getAddress());
                                    glName = dataRepository.contactLookUp(lookUpString);
                                }

                                // A second lookup by remote user id runs only if the address
                                // lookup found nothing and the user id is non-empty.
                                if ((glName == null || glName.isEmpty()) && broadWorksCallDetailsModel.getRemoteParty().getUserId() != null &&
                                        !broadWorksCallDetailsModel.getRemoteParty().getUserId().isEmpty()) {

                                    glName = dataRepository.contactLookUpNameByUserId(broadWorksCallDetailsModel.getRemoteParty().getUserId());

                                }

                                if (glName != null && !glName.isEmpty()) {
                                    callerName = glName;
                                } else {
                                    // As a last resort the raw server name is used whenever it is
                                    // non-empty, even if it is a placeholder. For example, a name
                                    // of "Anonymous" with no contact match and an empty user id
                                    // ends up as "Anonymous", not "Unavailable".
                                    if (broadWorksCallDetailsModel.getRemoteParty().getName() != null && !broadWorksCallDetailsModel.getRemoteParty().getName().isEmpty()) {
                                        callerName = broadWorksCallDetailsModel.getRemoteParty().getName();
                                    }

                                }

                            }
                        }
                        // The pull flow shows a single confirmation carrying the resolved name.
                        // retrieveCall is a separate presenter method, not called from here.
                        view.showPullCallAlert("singleCall", callerName);
                    } else {
                        //get details heavy
                        String selectedService = dataRepository.getSelectedService();
                        AppLogger.d(TAG, "selectedService: " + selectedService +
                                " bwaNo: " + dataRepository.getSelectedBroadWorksAnyWhereLocation());
                        // Java's && binds tighter than ||, so this reads as: the service is
                        // "Direct Mobility", OR the endpoint address is non-null AND matches the
                        // selected BroadWorks Anywhere location by isSamePhoneNumber. Under
                        // "Direct Mobility" the endpoint is not compared at all.
                        if (selectedService.equals("Direct Mobility") ||
                                broadWorksCallDetailsModel.getEndpoint().getAddress() != null
                                        && isSamePhoneNumber(broadWorksCallDetailsModel.getEndpoint().getAddress(),
                                        dataRepository.getSelectedBroadWorksAnyWhereLocation())) {

                            // This block only logs. An exception while building the message, for
                            // example from a null endpoint, is ignored and does not stop the save
                            // below.
                            try {
                                AppLogger.d(TAG, "endPointAddress: " + broadWorksCallDetailsModel.getEndpoint().getAddress() +
                                        " bwaNo: " + dataRepository.getSelectedBroadWorksAnyWhereLocation() + " is Same");
                            } catch (Exception e) {
                            }

                            // A call is saved only while the view reports a native call on the
                            // device. Otherwise the user gets the call alert instead of the call
                            // control screen.
                            if (view.isNativeCallPresent()) {
                                // A missing server call id is stored as an empty string, which
                                // saveCallData then matches against cached ids like any other
                                // value.
                                String callId = broadWorksCallDetailsModel.getCallId() != null ?
                                        broadWorksCallDetailsModel.getCallId() : "";
                                CallData callData = new CallData();
                                callData.setCallId(callId);

                                // Only "Terminator" (compared without case) is kept as such. Any
                                // other personality, whatever its spelling, is stored as
                                // "Originator".
                                if (broadWorksCallDetailsModel.getPersonality().equalsIgnoreCase("Terminator")) {
                                    callData.setPersonality("Terminator");
                                } else {
                                    callData.setPersonality("Originator");
                                }

                                // Without a state the status is left unset, and a merge in
                                // saveCallData then keeps the cached entry's status.
                                if (broadWorksCallDetailsModel.getState() != null) {
                                    callData.setStatus(getStatus(broadWorksCallDetailsModel.getState()));
                                }

                                // Same name resolution as the light path, except that the final
                                // fallback and a missing remote party both set "Unavailable"
                                // explicitly, so remotePartyName is never null here.
                                if (broadWorksCallDetailsModel.getRemoteParty() != null) {
                                    if (broadWorksCallDetailsModel.getRemoteParty().getName() != null &&
                                            !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("Unavailable") &&
                                            !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("Anonymous") &&
                                            !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("private number")) {

                                        callData.setRemotePartyName(broadWorksCallDetailsModel.getRemoteParty().getName());
                                    } else {
                                        String glName = "";
                                        if (broadWorksCallDetailsModel.getRemoteParty().getAddress() != null) {
                                            String lookUpString = "%" + getLast6Digits(broadWorksCallDetailsModel.getRemoteParty().getAddress());
                                            glName = dataRepository.contactLookUp(lookUpString);
                                        }

                                        if ((glName == null || glName.isEmpty()) && broadWorksCallDetailsModel.getRemoteParty().getUserId() != null &&
                                                !broadWorksCallDetailsModel.getRemoteParty().getUserId().isEmpty()) {

                                            glName = dataRepository.contactLookUpNameByUserId(broadWorksCallDetailsModel.getRemoteParty().getUserId());

                                        }

                                        if (glName != null && !glName.isEmpty()) {
                                            callData.setRemotePartyName(glName);
                                        } else {
                                            if (broadWorksCallDetailsModel.getRemoteParty().getName() != null && !broadWorksCallDetailsModel.getRemoteParty().getName().isEmpty()) {
                                                callData.setRemotePartyName(broadWorksCallDetailsModel.getRemoteParty().getName());
                                            } else {
                                                callData.setRemotePartyName("Unavailable");
                                            }

                                        }

                                    }
                                } else {
                                    callData.setRemotePartyName("Unavailable");
                                }
                                // Recording option and state are set only when the assigned
                                // services include "Call Recording". Otherwise they keep
                                // CallData's defaults, and saveCallData copies them over a cached
                                // entry anyway.
                                if (dataRepository.getAssignedService().contains("Call Recording")) {
                                    callData.setRecordingOption(dataRepository.getCallRecordingOption());
                                    callData.setRecordingState(getCallRecordingState());
                                }

                                // Address falls back to "Unavailable", but the remote user id is
                                // left unset when missing, so a merge keeps the cached one.
                                if (broadWorksCallDetailsModel.getRemoteParty() != null && broadWorksCallDetailsModel.getRemoteParty().getAddress() != null) {
                                    callData.setRemotePartyAddress(broadWorksCallDetailsModel.getRemoteParty().getAddress());
                                } else {
                                    callData.setRemotePartyAddress("Unavailable");
                                }
                                if (broadWorksCallDetailsModel.getRemoteParty() != null && broadWorksCallDetailsModel.getRemoteParty().getUserId() != null) {
                                    callData.setRemotePartyUserId(broadWorksCallDetailsModel.getRemoteParty().getUserId());
                                }
                                if (broadWorksCallDetailsModel.getStartTime() != null) {
                                    callData.setStartTime(broadWorksCallDetailsModel.getStartTime());
                                }
                                if (broadWorksCallDetailsModel.getAnswerTime() != null) {
                                    // an answer time in the future is replaced by the current time
                                    long userTime = Calendar.getInstance().getTimeInMillis();
                                    // The answer time string is parsed as epoch milliseconds and
                                    // compared with the device clock. For example, with the device
                                    // at 1000 and an answer time of 1500, diffTime is -500, so the
                                    // current device time is stored instead. With an answer time
                                    // of 800, diffTime is 200 and 800 is kept.
                                    long diffTime = userTime - Long.parseLong(broadWorksCallDetailsModel.getAnswerTime());
                                    if (diffTime < 0) {
                                        String newTime = Long.toString(Calendar.getInstance().getTimeInMillis());
                                        callData.setAnswerTime(newTime);
                                    } else {
                                        callData.setAnswerTime(broadWorksCallDetailsModel.getAnswerTime());
                                    }
                                }
                                // Calls saved from this details path are always marked as
                                // non-conference, and saveCallData copies this flag onto a
                                // matching cached entry.
                                callData.setConference(false);
                                // Merges the call into the cached list, persists it, and opens the
                                // call control activity, once for each call that reaches this
                                // point.
                                saveCallData(callData);
                            } else {
                                AppLogger.d(TAG, "No native call");
                                view.showCallAlert();
                            }

                        } else {
                            AppLogger.d(TAG, "End point address mismatch");
                            // The call runs at a location other than the selected BroadWorks
                            // Anywhere number, so it is not saved and the user gets the call
                            // alert.
                            view.showCallAlert();
                        }
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Check BW call details Request onError: " + requestInfo.getResponseCode());
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in BroadWorksCallDetailsRequest: " + e);
        }
    }

    /**
     * save details
     *
     * @param list list
     */
    private void saveCallDataList(List<CallData> list) {
        AppLogger.d(TAG, "In saveCallDataList");
        try {
            AppLogger.d(TAG, "Saving call datas; Call list array size: " + list.size());
            dataRepository.setCallDatas(new Gson().toJson(list));

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveCallDataList: " + e);
        }
    }

    /**
     * Translates the stored recording option into a recording state through a fixed table: 0
     * becomes 2, 1 becomes 0, 2 becomes 3, and 3 becomes 1. Any other option falls through to the
     * default "0". For example, option 2 gives state 3.
     */
    private int getCallRecordingState() {
        String option = "0";
        switch (dataRepository.getCallRecordingOption()) {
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

    /**
     * savecall data
     *
     * @param callData calldata
     */
    private void saveCallData(CallData callData) {
        try {
            List<CallData> call_list = getCallDetailsList();
            int callDataSize = call_list.size();
            AppLogger.d(TAG, "callDataSize: " + callDataSize);
            if (callDataSize > 0) {
                boolean hasCallId = false;
                for (CallData data : call_list) {
                    AppLogger.d(TAG, data.getCallId() + " equals " + callData.getCallId());
                    // For a matching id, nullable fields replace cached values only when the new
                    // value is non-null, so partial details keep earlier data.
                    if (data.getCallId().contentEquals(callData.getCallId())) {
                        hasCallId = true;
                        if (callData.getPersonality() != null) {
                            data.setPersonality(callData.getPersonality());
                        }
                        if (callData.getRemotePartyName() != null) {
                            data.setRemotePartyName(callData.getRemotePartyName());

                        }
                        if (callData.getStatus() != null) {
                            data.setStatus(callData.getStatus());
                        }
                        // Recording option, recording state and the conference flag are copied
                        // unconditionally, overwriting cached values even when the new CallData
                        // left them at their defaults.
                        data.setRecordingOption(callData.getRecordingOption());
                        data.setRecordingState(callData.getRecordingState());
                        if (callData.getRemotePartyAddress() != null) {
                            data.setRemotePartyAddress(callData.getRemotePartyAddress());
                        }
                        if (callData.getRemotePartyUserId() != null) {
                            data.setRemotePartyUserId(callData.getRemotePartyUserId());
                        }
                        if (callData.getStartTime() != null) {
                            data.setStartTime(callData.getStartTime());
                        }
                        if (callData.getAnswerTime() != null) {
                            data.setAnswerTime(callData.getAnswerTime());
                        }
                        data.setConference(callData.isConference());
                        break;
                    }
                }
                if (!hasCallId) {
                    call_list.add(callData);
                }
            } else {
                call_list.add(callData);
            }

            // The activity starts only after the merged list has been written, so the screen reads
            // the updated call data.
            saveCallDataList(call_list);
            view.startCallControlActivity();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveCallData: " + e);
        }
    }


    @Override
    public void getMeetMeConferenceIdRequest() {
        try {
            view.showLoadingIndicator();
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/services/meetmeconference", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get meet me conference id Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headers = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            headers.put("Authorization", credential);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headers).build();
            dataRepository.getMeetMeConferenceIdRequest(requestPattern, new ResponseCallback<MeetMeConferenceModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, MeetMeConferenceModel meetMeConferenceModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "responseCode: " + requestInfo.getResponseCode());
                    ConferenceBridgeModel conferenceBridgeModel = new ConferenceBridgeModel();
                    if (meetMeConferenceModel.getExtension() != null) {
                        conferenceBridgeModel.setExtension(meetMeConferenceModel.getExtension());
                    }
                    if (meetMeConferenceModel.getPhoneNumber() != null) {
                        conferenceBridgeModel.setPhone(meetMeConferenceModel.getPhoneNumber());
                    }
                    // Without a bridge id the chain stops here and the cached conference data is
                    // left unchanged.
                    if (meetMeConferenceModel.getBridgeId() != null) {
                        getConferenceBridgeListRequest(meetMeConferenceModel.getBridgeId(), conferenceBridgeModel);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get meet me conference id Request onError: " + requestInfo.getResponseCode());

                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getMeetMeConferenceIdRequest: " + e);
        }
    }

    @Override
    public void getConferenceBridgeListRequest(String bridgeId, ConferenceBridgeModel conferenceBridgeModel) {
        try {
            view.showLoadingIndicator();
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/services/meetmeconference/%s", dataRepository.getXsiApplicationId(), getUserId(), bridgeId);
            AppLogger.d(TAG, "CLIENT --> SERVER Get conference bridge list Request: " + url + " meetMeConferenceId: " + bridgeId);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headers = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            headers.put("Authorization", credential);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headers).build();
            dataRepository.getConferenceBridgeListRequest(requestPattern, new ResponseCallback<ConferenceBridgeListModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, ConferenceBridgeListModel conferenceBridgeListModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "responseCode: " + requestInfo.getResponseCode());
                    if (conferenceBridgeListModel.getUserConferenceList() != null && conferenceBridgeListModel.getUserConferenceList().size() > 0) {
                        ArrayList<String> conferenceIdlist = new ArrayList<>();
                        // The same ConferenceBridgeModel is updated for every entry, so a field
                        // that is null on one entry keeps the value from the previous entry. For
                        // example, if the second entry has no title, the first entry's title is
                        // saved with it.
                        for (UserConference userConference : conferenceBridgeListModel.getUserConferenceList()) {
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
                            // Each save serializes the cache to JSON at that moment, so every
                            // stored entry keeps a snapshot of the shared model's values even
                            // though the model object is reused.
                            if (conferenceBridgeModel.getConferenceId() != null) {
                                saveConferenceBridgeData(conferenceBridgeModel);
                                conferenceIdlist.add(conferenceBridgeModel.getConferenceId());
                                // PIN requests are asynchronous and may finish in any order. Each
                                // one updates its own cached entry by conference id.
                                getConferenceModeratorPinRequest(bridgeId, conferenceBridgeModel.getConferenceId());
                            }
                        }
                        try {
                            // Pruning runs only when at least one conference id was collected. For
                            // example, cached ids A and B with a response listing only A removes
                            // B.
                            if (conferenceIdlist.size() > 0) {
                                List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
                                for (ConferenceBridgeModel conferenceData : conferenceBridgeModelList) {

                                    if (!conferenceIdlist.contains(conferenceData.getConferenceId())) {
                                        removeConferenceBridgeData(conferenceData.getConferenceId());
                                    }

                                }

                            }

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in removing unwanted conference bridge: " + e);
                        }


                    } else {
                        //delete all conference bridge data
                        deleteConferenceBridgeData();
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, " Get conference bridge list Request onError: " + requestInfo.getResponseCode());

                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getConferenceBridgeListRequest: " + e);
        }
    }

    /**
     * Reads the cache fresh, removes the first entry with a matching conference id, and writes the
     * list back. The loop breaks right after remove(), so iteration does not continue over the
     * changed list. A missing id leaves the list unchanged, though it is still rewritten.
     */
    private void removeConferenceBridgeData(String conferenceId) {
        try {
            List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
            for (ConferenceBridgeModel conferenceData : conferenceBridgeModelList) {
                if (conferenceData.getConferenceId().contentEquals(conferenceId)) {
                    conferenceBridgeModelList.remove(conferenceData);
                    AppLogger.d(TAG, "Removing conference bridge with conferenceId: " + conferenceId);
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
            dataRepository.setConferenceBridgeData("");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in deleteConferenceBridgeData: " + e);
        }
    }

    @Override
    public void getConferenceModeratorPinRequest(String bridgeId, String conferenceId) {
        try {
            view.showLoadingIndicator();
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/services/meetmeconference/%s/conference/%s", dataRepository.getXsiApplicationId(), getUserId(), bridgeId, conferenceId);
            AppLogger.d(TAG, "CLIENT --> SERVER Get conference moderator pin Request: " + url + " bridgeId: " + bridgeId + " conferenceId: " + conferenceId);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headers = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            headers.put("Authorization", credential);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headers).build();
            dataRepository.getConferenceModeratorPinRequest(requestPattern, new ResponseCallback<ModeratorPinModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, ModeratorPinModel moderatorPinModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get conference moderator pin Request responseCode: " + requestInfo.getResponseCode());
                    if (moderatorPinModel.getModeratorPin() != null) {
                        updateConferenceBridgeData(conferenceId, moderatorPinModel.getModeratorPin());
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get conference moderator pin Request onError: " + requestInfo.getResponseCode());

                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getConferenceModeratorPinRequest: " + e);
        }
    }

    /**
     * Upserts a conference into the cached bridge list by conference id. A match gets each
     * non-null field copied over, keeping cached values such as a moderator PIN that the incoming
     * model lacks. No match appends the model. The list is then written back whole.
     */
    private void saveConferenceBridgeData(ConferenceBridgeModel conferenceBridgeModel) {
        try {
            List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
            AppLogger.d(TAG, "conferenceId: " + conferenceBridgeModel.getConferenceId() + " conferenceBridgeList size: " + conferenceBridgeModelList.size());
            boolean hasConferenceId = false;
            for (ConferenceBridgeModel conferenceData : conferenceBridgeModelList) {
                if (conferenceData.getConferenceId().contentEquals(conferenceBridgeModel.getConferenceId())) {
                    hasConferenceId = true;
                    if (conferenceBridgeModel.getBridgeId() != null) {
                        conferenceData.setBridgeId(conferenceBridgeModel.getBridgeId());
                    }
                    if (conferenceBridgeModel.getBridgeName() != null) {
                        conferenceData.setBridgeName(conferenceBridgeModel.getBridgeName());

                    }
                    if (conferenceBridgeModel.getConferenceId() != null) {
                        conferenceData.setConferenceId(conferenceBridgeModel.getConferenceId());
                    }
                    if (conferenceBridgeModel.getConferenceUri() != null) {
                        conferenceData.setConferenceUri(conferenceBridgeModel.getConferenceUri());
                    }
                    if (conferenceBridgeModel.getStatus() != null) {
                        conferenceData.setStatus(conferenceBridgeModel.getStatus());
                    }
                    if (conferenceBridgeModel.getTitle() != null) {
                        conferenceData.setTitle(conferenceBridgeModel.getTitle());
                    }
                    if (conferenceBridgeModel.getType() != null) {
                        conferenceData.setType(conferenceBridgeModel.getType());
                    }
                    if (conferenceBridgeModel.getExtension() != null) {
                        conferenceData.setExtension(conferenceBridgeModel.getExtension());
                    }
                    if (conferenceBridgeModel.getPhone() != null) {
                        conferenceData.setPhone(conferenceBridgeModel.getPhone());
                    }
                    break;
                }

            }
            if (!hasConferenceId) {
                conferenceBridgeModelList.add(conferenceBridgeModel);
            }
            saveConferenceBridgeList(conferenceBridgeModelList);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveConferenceBridgeData: " + e);
        }
    }

    /**
     * Parses the cached bridge JSON into a typed list. A null or empty string, a parse failure, or
     * a null result from Gson gives an empty list, so callers can iterate and add without null
     * checks.
     */
    private List<ConferenceBridgeModel> getConferenceBridgeList() {
        List<ConferenceBridgeModel> list = new ArrayList<>();
        try {
            String json = dataRepository.getConferenceBridgeData();
            Type type = new TypeToken<List<ConferenceBridgeModel>>() {
            }.getType();
            if (json != null && json.length() > 0) {
                try {
                    list = new Gson().fromJson(json, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing getConferenceBridgeList: " + e);
                }
            }
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getConferenceBridgeList: " + e);
        }
        return list;
    }

    /**
     * Replaces the stored bridge data with the JSON of the given list. Callers always pass a list
     * they just read and changed, so updates are read-modify-write on the whole list.
     */
    private void saveConferenceBridgeList(List<ConferenceBridgeModel> conferenceBridgeList) {
        try {
            AppLogger.d(TAG, "Saving conference bridge datas;  Conference bridge list size: " + conferenceBridgeList.size());
            dataRepository.setConferenceBridgeData(new Gson().toJson(conferenceBridgeList));
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveConferenceBridgeList: " + e);
        }
    }

    @Override
    public void myConferenceBridgeClicked() {
        try {
            List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
            if (conferenceBridgeModelList.size() > 0) {
                if (conferenceBridgeModelList.size() == 1) {
                    view.showConferenceDialog(conferenceBridgeModelList.get(0));
                } else {
                    view.showBottomSheet();
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in myConferenceBridgeClicked: " + e);
        }
    }


    @Override
    public void checkforConferenceBridge() {
        try {
            boolean hasConference = false;
            if (getConferenceBridgeList().size() > 0) {
                hasConference = true;
            }
            view.showConference(hasConference);
            if (!hasConference) {
                getMeetMeConferenceIdRequest();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in checkforConferenceBridge: " + e);
        }
    }

    /**
     * Sets the moderator PIN on the first cached conference with this id and rewrites the list. If
     * the conference was removed in the meantime, the list is saved unchanged.
     */
    private void updateConferenceBridgeData(String conferenceId, String moderatorPin) {
        try {
            List<ConferenceBridgeModel> conferenceBridgeModelList = getConferenceBridgeList();
            for (ConferenceBridgeModel conferenceData : conferenceBridgeModelList) {
                if (conferenceData.getConferenceId().contentEquals(conferenceId)) {
                    conferenceData.setModeratorPin(moderatorPin);
                    break;
                }
            }

            saveConferenceBridgeList(conferenceBridgeModelList);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateConferenceBridgeData: " + e);
        }
    }


    @Override
    public void makeCall(String number, String conferenceId, String moderatorPin) {
        try {
            number = getValidatedNumber(number);
            if (dataRepository.getSelectedService().equals("Direct Mobility")) {
                AppLogger.d(TAG, "Selected service: Direct Mobility");
                view.androidCall(number);
            } else if (dataRepository.getSelectedService().equals("BroadWorks Anywhere")) {
                AppLogger.d(TAG, "Selected service: " + dataRepository.getSelectedService() +
                        "  Selected outgoing call type: " + dataRepository.getOutGoingCallType());
                switch (dataRepository.getOutGoingCallType()) {
                    case "Use call through":
                        // Call-through is switched to call-back when a native call is already up
                        // and a BroadWorks call also exists. Otherwise the call-through procedure
                        // runs.
                        if (view.isNativeCallPresent() && isBwCallExists()) {
                            callBackProcedure(number, conferenceId, moderatorPin);
                        } else {
                            callThroughProcedure(number, conferenceId, moderatorPin);
                        }
                        break;
                    case "Use call back":
                        callBackProcedure(number, conferenceId, moderatorPin);
                        break;
                    case "Use my mobile":
                        view.androidCall(number);
                        break;
                    case "Prompt for each call":
                        // The prompt passes whether call-through can be offered, together with the
                        // temporary call type last chosen, so the view can build its choice
                        // dialog.
                        boolean showCallThrough = isShowCallThrough();
                        view.promptforEachCall(showCallThrough, dataRepository.getTempOutGoingCallType(),
                                number, conferenceId, moderatorPin);
                        break;

                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeCall: " + e);
        }
    }

    @Override
    public boolean isShowCallThrough() {
        if (dataRepository.getBWVersion() >= 18.0f) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBwCallExist() {
        return isBwCallExists();
    }

    @Override
    public void setTempOutGoingCallType(String tempOutGoingCallType) {
        dataRepository.setTempOutGoingCallType(tempOutGoingCallType);
    }

    @Override
    public void callThroughProcedure(String phoneNo, String conferenceId, String moderatorPin) {

        try {
            view.showMessage("Conference call through in progress...");
            // Both party addresses go through getEncodedNumber before being put into the query,
            // and the conferenceId query parameter is filled from the moderatorPin argument. The
            // conferenceId argument itself is only passed on to the view on error.
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/calls/imrn?callingPartyAddress=%s&calledPartyAddress=%s&conferenceId=%s",
                            dataRepository.getXsiApplicationId(), getUserId(), getEncodedNumber(dataRepository.getSelectedBroadWorksAnyWhereLocation()), getEncodedNumber(phoneNo), moderatorPin);
            AppLogger.d(TAG, "CLIENT --> SERVER Conference call through Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headers = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            headers.put("Authorization", credential);
            headers.put("Content-type", "text/plain; charset=UTF-8");

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headers).build();
            dataRepository.callThroughRequest(requestPattern, new ResponseCallback<CallThroughModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallThroughModel callThroughModel) {
                    AppLogger.d(TAG, "Conference call through response code: " + requestInfo.getResponseCode());
                    // A success without an IMRN, or with a null model, is only logged and the view
                    // receives nothing to dial.
                    if (callThroughModel != null && callThroughModel.getImrn() != null) {
                        AppLogger.d(TAG,
                                callThroughModel.getImrn());
                        List<String> numberList = new ArrayList<>();
                        numberList.add("Call " + callThroughModel.getImrn());
                        view.callImrn(numberList);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Conference call through onError response code: " + requestInfo.getResponseCode() + " " + error.getSummary());
                    // The whole error summary is forwarded, and the view decides from it how to
                    // continue, using the returned number, conference id and PIN.
                    view.duplicateImrnCall(error.getSummary(), phoneNo, conferenceId, moderatorPin);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callThroughRequest: " + e);
        }
    }

    @Override
    public void callBackProcedure(String destination, String conferenceId, String moderatorPin) {
        try {

            view.showMessage("Call back in progress...");
            // For example, "1234" becomes "tel:1234", while "tel:1234" is left as is. Unlike
            // call-through, the destination is inserted without getEncodedNumber.
            if (!destination.contains("tel:")) {
                destination = "tel:" + destination;
            }
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/calls/new?address=%s&conferenceId=%s",
                            dataRepository.getXsiApplicationId(), getUserId(), destination, moderatorPin);
            AppLogger.d(TAG, "CLIENT --> SERVER Conference call back Request: " + url);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headers = new HashMap<>();
            String credential = Credentials.basic(getUserId(), dataRepository.getPassword());
            headers.put("Authorization", credential);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headers).build();
            dataRepository.callBackRequest(requestPattern, new ResponseCallback<CallBackModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallBackModel callBackModel) {
                    AppLogger.d(TAG, "Conference call back Request response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {

                    AppLogger.d(TAG, "Conference call back Request onError response code: " + requestInfo.getResponseCode());
                    // The server's summary is shown to the user only when present. A failure
                    // without a summary is just logged.
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Conference call back Request onError summary: " + error.getSummary());
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in callBackRequest: " + e);
        }
    }

}
