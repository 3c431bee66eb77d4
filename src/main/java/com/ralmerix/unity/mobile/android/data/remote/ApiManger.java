/*
 * Builds each request for the telephony backend as a call on ApiService and hands it, together
 * with the caller's RequestPattern and ResponseCallback, to Executer, or to ExecuterCrm for the
 * three CRM requests. Every method takes the same two steps: it picks a service from
 * ServiceGeneratorXml, ServiceGeneratorJson or ServiceGeneratorNoAuthJson and stores it in the
 * shared apiService field, then builds the call from parts of the pattern. Most methods pass the
 * "url" entry of the params map and the header map, methods that send data also pass the request
 * body, and a few use getParam() instead of the URL or leave out the headers. Callers get the
 * single instance from getInstance(); no setup call is needed, and the methods may be called in
 * any order. Some methods return without executing anything when the body or the params map is
 * null, and then the callback is never handed on.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.advancecallsubscription.AdvanceCallSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.anonymouscallrejection.AnonymousCallRejectionModel;
import com.ralmerix.unity.mobile.android.data.model.assignedservices.AssignedServicesModel;
import com.ralmerix.unity.mobile.android.data.model.assigntriallicense.AssignTrialLicenseModel;
import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.BroadWorksCallDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.broadworksversion.BroadWorksVersionModel;
import com.ralmerix.unity.mobile.android.data.model.bwadetails.BwaDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.callback.CallBackModel;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.callconference.CallConferenceModel;
import com.ralmerix.unity.mobile.android.data.model.calllog.CallLogsModel;
import com.ralmerix.unity.mobile.android.data.model.callthrough.CallThroughModel;
import com.ralmerix.unity.mobile.android.data.model.callwaiting.CallWaitingModel;
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.model.cfb.CfbModel;
import com.ralmerix.unity.mobile.android.data.model.cfna.CfnaModel;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.model.commpilotexpress.CommpilotExpressModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist.ConferenceBridgeListModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.meetmeconference.MeetMeConferenceModel;
import com.ralmerix.unity.mobile.android.data.model.conferencebridge.moderatorpin.ModeratorPinModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmcalllog.CRMCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.CRMLoginModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.model.externalcalllineiddelivery.ExternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisecommondirectory.EnterpriseCommonDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisedirectory.EnterpriseDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupcommondirectory.GroupCommonDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory.GroupDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.personaldirectory.PersonalDirectoriesModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.getmessages.GetMessagesModel;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.model.getunavailablecodes.GetUnavailableCodesModel;
import com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel.GetUserLicenseResponseModel;
import com.ralmerix.unity.mobile.android.data.model.getvoipserverdetailsresponse.GetVoipServerDetailsResponseModel;
import com.ralmerix.unity.mobile.android.data.model.hidephonenumber.HidePhoneNumberModel;
import com.ralmerix.unity.mobile.android.data.model.internalcalllineiddelivery.InternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.missedcalllog.MissedCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.profile.ProfileModel;
import com.ralmerix.unity.mobile.android.data.model.reducedbranding.ReducedBrandingModel;
import com.ralmerix.unity.mobile.android.data.model.remoteoffice.RemoteOfficeModel;
import com.ralmerix.unity.mobile.android.data.model.sendLog.SendLogModel;
import com.ralmerix.unity.mobile.android.data.model.setstatus.SetStatusModel;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.data.model.success.SuccessModel;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.VoiceMailListModel;
import com.ralmerix.unity.mobile.android.data.model.voicemessagedetails.VoiceMailDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.xsichannelsubscription.XsiChannelSubscriptionModel;
import com.ralmerix.unity.mobile.android.data.model.xsiheartbeat.XsiHeartBeatModel;

/**
 * Implements ApiHelper purely by forwarding: no method parses a response or looks at a result, so
 * turning a response into the model types happens outside this class. Every request method is
 * synchronized on this instance. The whole body, including the createService call and the hand-off
 * to the executor, runs under that lock, so a second caller waits while another method is in
 * either step.
 */
public class ApiManger implements ApiHelper {

    /**
     * Holds the object that getInstance returns; it starts null and is assigned on the first call
     * that finds it null.
     */
    private static ApiManger ourInstance;
    private ApiService apiService; // set and used by each method under this object's lock: workers call from their own threads

    /**
     * Returns the shared instance and creates it on the first call; later calls return the same
     * object, so every caller shares the apiService field and the instance lock.
     */
    public static ApiManger getInstance() {
        if (ourInstance == null)
            ourInstance = new ApiManger();
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance; no setup happens here because
     * each request method obtains its own service before it uses one.
     */
    private ApiManger() {

    }

    @Override
    public synchronized void getDnd(RequestPattern requestPattern, ResponseCallback<DndModel> responseCallback) {
        // The service is fetched again on every call instead of once in the constructor, because
        // consecutive methods need different generators: this one needs XML, while getImStatus
        // just below needs JSON. If the assignment were skipped, this method would reuse whatever
        // service the previous method left in apiService.
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The URL is the params map's "url" entry and the header map comes second; no body is
        // sent. If getParamsMap() returns null, this line throws NullPointerException inside the
        // lock and the callback is never passed on. Some methods further down test the map before
        // they use it.
        Executer.execute(requestPattern, apiService.getDnd(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getImStatus(RequestPattern requestPattern, ResponseCallback<GetImStatusModel> responseCallback) {
        // Uses the JSON generator even though this read returns a typed model, unlike the XML
        // reads around it. The generator is chosen per method, not by whether the method reads or
        // writes.
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Without a body, nothing is executed and this method never passes the callback on, so the
        // caller gets neither a response nor an error through it.
        if (requestPattern.getRequestBody() != null) {
            // The argument order differs from the URL-based methods: headers first, then
            // getParam() in place of the "url" entry, then the body.
            Executer.execute(requestPattern, apiService.getImStatus(requestPattern.getHeaderMap(), requestPattern.getParam(), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void getCfa(RequestPattern requestPattern, ResponseCallback<CfaModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getCfa(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getCommpilotExpress(RequestPattern requestPattern, ResponseCallback<CommpilotExpressModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The same XML, URL-and-headers read shape as getDnd and getCfa; only the service method
        // and the model type change.
        Executer.execute(requestPattern, apiService.getCommpilotExpress(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void activeBroadWorksAnyWhereRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        // A write to the BroadWorks Anywhere settings goes through JSON with an Object callback,
        // so the caller receives no model type for the reply.
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Every URL-first method that carries a body uses this order: URL, body, headers. The body
        // is passed on without a null check, so a null body reaches the service call as it is,
        // whereas getImStatus refuses to run without one.
        Executer.execute(requestPattern, apiService.activeBroadWorksAnyWhereRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getBroadWorksAnyWhereLocation(RequestPattern requestPattern, ResponseCallback<GetBroadWorksAnyWhereLocationModel> responseCallback) {
        // This read of locations uses the XML generator, while the add, edit and delete number
        // methods further down use JSON, so reads and writes of one feature go through different
        // services.
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The endpoint comes from getParam() rather than the "url" entry, so this method never
        // touches the params map and a null map does not stop it.
        Executer.execute(requestPattern, apiService.getBroadWorksAnyWhereLocation(requestPattern.getParam(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getVoiceMail(RequestPattern requestPattern, ResponseCallback<VoiceMailModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Like the other plain reads, this takes only the URL and the headers, and it runs without
        // a guard on the params map.
        Executer.execute(requestPattern, apiService.getVoiceMail(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void deactivateBroadWorksAnywhere(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // The helper name deactivateBroadWorksAnywhere maps to the service method
        // deactivateBroadWorksAnyWhereRequest, with a different capitalisation and an added
        // Request suffix.
        Executer.execute(requestPattern, apiService.deactivateBroadWorksAnyWhereRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getProfile(RequestPattern requestPattern, ResponseCallback<ProfileModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // A profile read with the same shape as getVoiceMail: XML, "url" entry and headers, typed
        // ProfileModel result.
        Executer.execute(requestPattern, apiService.getProfile(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getBroadWorksVersionRequest(RequestPattern requestPattern, ResponseCallback<BroadWorksVersionModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The helper name carries a Request suffix, but the service method it calls is
        // getBroadWorksVersion without one.
        Executer.execute(requestPattern, apiService.getBroadWorksVersion(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getCallLogsRequest(RequestPattern requestPattern, ResponseCallback<CallLogsModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The full call-log read builds its request from the "url" entry, unlike getMissedCallLogs
        // just below, which uses getParam().
        Executer.execute(requestPattern, apiService.getCallLogs(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getMissedCallLogs(RequestPattern requestPattern, ResponseCallback<MissedCallLogModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Like getBroadWorksAnyWhereLocation, this read uses getParam() and never reads the params
        // map.
        Executer.execute(requestPattern, apiService.getMissedCallLogs(requestPattern.getParam(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getHidePhoneNumber(RequestPattern requestPattern, ResponseCallback<HidePhoneNumberModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getHidePhoneNumber(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void fetchGroupDirectories(RequestPattern requestPattern, ResponseCallback<GroupDirectoriesModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The five directory fetches that start here all use the XML generator with the URL and
        // headers; they differ only in the service method and the model type they expect.
        Executer.execute(requestPattern, apiService.fetchGroupDirectories(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void fetchGroupCommonDirectories(RequestPattern requestPattern, ResponseCallback<GroupCommonDirectoriesModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The helper name fetchGroupCommonDirectories maps to fetchCommonPhoneListDirectories on
        // the service, so searching ApiService for the helper name will not find it.
        Executer.execute(requestPattern, apiService.fetchCommonPhoneListDirectories(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void fetchPersonalDirectories(RequestPattern requestPattern, ResponseCallback<PersonalDirectoriesModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.fetchPersonalDirectories(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void fetchEnterpriseDirectories(RequestPattern requestPattern, ResponseCallback<EnterpriseDirectoriesModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The enterprise directory read follows the same unguarded URL-and-headers shape as the
        // group and personal fetches above it.
        Executer.execute(requestPattern, apiService.fetchEnterpriseDirectories(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void fetchEnterpriseCommonDirectories(RequestPattern requestPattern, ResponseCallback<EnterpriseCommonDirectoriesModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.fetchEnterpriseCommonDirectories(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getVoipServerDetails(RequestPattern requestPattern, ResponseCallback<GetVoipServerDetailsResponseModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Receives getParam() and the body but no header map. This is one of the three requests
        // here that leave out the pattern's headers; reducedBrandingRequest and
        // assignTrialLicenseRequest are the other two.
        Executer.execute(requestPattern, apiService.getVoipServerDetails(requestPattern.getParam(), requestPattern.getRequestBody()), responseCallback);
    }

    @Override
    public synchronized void hidePhoneNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Sets the number-hiding option through JSON, while getHidePhoneNumber above reads it
        // through XML. setHideNumber further down calls a separate service method with the same
        // URL, body, headers shape.
        Executer.execute(requestPattern, apiService.hidePhoneNumberRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void callBackRequest(RequestPattern requestPattern, ResponseCallback<CallBackModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Guards on the params map rather than the body, because this request sends no body. When
        // the map is null the method returns, but the generator has already been asked for a
        // service.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.callBackRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void checkBroadWorksCallRequest(RequestPattern requestPattern, ResponseCallback<CheckBroadWorksCallModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.checkBroadWorksCallRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void broadWorksCallDetailsRequest(RequestPattern requestPattern, ResponseCallback<BroadWorksCallDetailsModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The call-details read goes through XML with no guard on the params map, unlike
        // callBackRequest above it, which checks the map first.
        Executer.execute(requestPattern, apiService.broadWorksCallDetailsRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void advanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<AdvanceCallSubscriptionModel> responseCallback) {
        // This subscription request carries a body but uses the XML generator.
        // updateAdvanceCallSubscriptionRequest uses the same generator and model type, while
        // deleteAdvanceCallSubscriptionRequest switches to JSON and an Object callback.
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.advanceCallSubscriptionRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void xsiChannelSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<XsiChannelSubscriptionModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Another XML request that carries a body and has a typed result; the body is passed on
        // without a null check.
        Executer.execute(requestPattern, apiService.xsiChannelSubscriptionRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getLicense(RequestPattern requestPattern, ResponseCallback<GetUserLicenseResponseModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The license read sends a body through XML and expects GetUserLicenseResponseModel, so it
        // is a read that still needs the pattern's body.
        Executer.execute(requestPattern, apiService.getLicense(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getAssignedServices(RequestPattern requestPattern, ResponseCallback<AssignedServicesModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getAssignedServices(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void setACDState(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        // ACD state writes use JSON with an Object callback. setACDStateUnavailable below is a
        // separate service method with the same URL, body, headers shape.
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.setACDState(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void setACDStateUnavailable(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.setACDStateUnavailable(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void sendLog(RequestPattern requestPattern, ResponseCallback<SendLogModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // sendLog posts its body through the XML generator and expects SendLogModel; it is one of
        // the body-carrying requests that do not use JSON.
        Executer.execute(requestPattern, apiService.sendLog(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void holdCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        // Hold, retrieve, release and transfer each call their own service method through JSON
        // with only the URL and headers; none of them sends a body or checks the params map.
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.holdCallRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void retrieveCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.retrieveCallRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void releaseCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.releaseCallRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getXsiHeartBeat(RequestPattern requestPattern, ResponseCallback<XsiHeartBeatModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The heartbeat read uses XML and returns XsiHeartBeatModel; like the other unguarded
        // reads, it needs a non-null params map.
        Executer.execute(requestPattern, apiService.getXsiHeartBeat(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void callTransferRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // The helper name callTransferRequest maps to the service method callTransfer, without the
        // Request suffix.
        Executer.execute(requestPattern, apiService.callTransfer(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }


    @Override
    public synchronized void getcallRecording(RequestPattern requestPattern, ResponseCallback<GetCallRecordingModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Here a null params map skips the request instead of throwing; the recording read is
        // among the methods that test the map first.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.getcallRecording(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void joinOrLeaveCallCentre(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        // Joining or leaving a call centre sends a body through the XML generator yet has an
        // Object callback, so the generator choice does not follow the callback type either.
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.joinOrLeaveCallCentre(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void makeConferenceRequest(RequestPattern requestPattern, ResponseCallback<CallConferenceModel> responseCallback) {
        // Uses JSON with a typed CallConferenceModel callback, the opposite pairing to
        // joinOrLeaveCallCentre above.
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.makeConferenceRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }
    //IM


    @Override
    public synchronized void setImStatusRequest(RequestPattern requestPattern, ResponseCallback<SetStatusModel> responseCallback) {
        // ServiceGeneratorNoAuthJson serves seven methods here: this one, imLoginRequest,
        // getMessagesRequest, receivedMessageRequest, sendImMessageRequest, imLogOutRequest and
        // keepAliveRequest. getImStatus uses ServiceGeneratorJson instead.
        apiService = ServiceGeneratorNoAuthJson.createService(ApiService.class);
        // Each of those seven methods runs only when a body is present; a null body ends the
        // method without a word after the service has been created.
        if (requestPattern.getRequestBody() != null) {
            // The argument order matches getImStatus: headers, getParam(), then body.
            Executer.execute(requestPattern, apiService.setImStatusRequest(requestPattern.getHeaderMap(), requestPattern.getParam(), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void callThroughRequest(RequestPattern requestPattern, ResponseCallback<CallThroughModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.callThroughRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getCallCenters(RequestPattern requestPattern, ResponseCallback<CallCenterModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The helper name getCallCenters maps to the service method callCenters.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.callCenters(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void addBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Adding, editing and deleting a BroadWorks Anywhere number all use JSON and all guard the
        // params map; delete differs only in sending no body.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.addBroadWorksAnyWhereNumberRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getBwaDetailsRequest(RequestPattern requestPattern, ResponseCallback<BwaDetailsModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.getBwaDetailsRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void editBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.editBroadWorksAnyWhereNumberRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void deleteBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.deleteBroadWorksAnyWhereNumberRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getVoiceMailListRequest(RequestPattern requestPattern, ResponseCallback<VoiceMailListModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The voicemail list read guards the params map, unlike getVoiceMail near the top, which
        // reads it unguarded.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.getVoiceMailListRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void callRecordingRequest(RequestPattern requestPattern, ResponseCallback<Object> objectResponseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.callRecordingRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), objectResponseCallback);

    }

    @Override
    public synchronized void getVoiceMailDetailsRequest(RequestPattern requestPattern, ResponseCallback<VoiceMailDetailsModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The details read of a single voicemail uses the same guarded XML URL-and-headers shape
        // as the list read above it.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.getVoiceMailDetailsRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getUnavailableCodesListRequest(RequestPattern requestPattern, ResponseCallback<GetUnavailableCodesModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Maps to getUnavailableCodeListRequest on the service, with Code in the singular, not the
        // helper's Codes.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.getUnavailableCodeListRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void setDND(RequestPattern requestPattern, ResponseCallback<Object> objectResponseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setDND(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), objectResponseCallback);

    }

    @Override
    public synchronized void setCFA(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // setCFA, setHideNumber and setVoicemail share one shape: JSON, a guard on the params map,
        // then URL, body and headers, with an Object callback.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setCFA(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void setHideNumber(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setHideNumber(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void setVoicemail(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setVoicemail(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void imLoginRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
        apiService = ServiceGeneratorNoAuthJson.createService(ApiService.class);
        // The body check does not cover the params map. With a body present but a null map,
        // getParamsMap().get throws before the executor is reached.
        if (requestPattern.getRequestBody() != null) {
            // The IM calls put the headers first and the "url" entry second, the reverse of the
            // URL-first methods, so each service method signature has to be read on its own before
            // it is changed.
            Executer.execute(requestPattern, apiService.imLoginRequest(requestPattern.getHeaderMap(), requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void getMessagesRequest(RequestPattern requestPattern, ResponseCallback<GetMessagesModel> responseCallback) {
        apiService = ServiceGeneratorNoAuthJson.createService(ApiService.class);
        if (requestPattern.getRequestBody() != null) {
            // Returns GetMessagesModel, whereas the login, received-message, logout and keep-alive
            // calls share SuccessModel and sendImMessageRequest has an Object callback.
            Executer.execute(requestPattern, apiService.getMessagesRequest(requestPattern.getHeaderMap(), requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void receivedMessageRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
        apiService = ServiceGeneratorNoAuthJson.createService(ApiService.class);
        if (requestPattern.getRequestBody() != null) {
            Executer.execute(requestPattern, apiService.receivedMessageRequest(requestPattern.getHeaderMap(), requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void callRecordActionRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Unlike callRecordingRequest, which carries a body and guards the map, this recording
        // action sends only the URL and headers and has no guard.
        Executer.execute(requestPattern, apiService.callRecordActionRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void addToConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Adding to a conference uses XML with an Object callback, while retrieving and holding a
        // conference below use JSON.
        Executer.execute(requestPattern, apiService.addToConferenceRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void consultativeTransferRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // A consultative transfer follows the same JSON, no-body shape as callTransferRequest, but
        // through its own service method.
        Executer.execute(requestPattern, apiService.consultativeTransferRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void retrieveConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Retrieving and holding a conference mirror retrieveCallRequest and holdCallRequest, with
        // separate service methods.
        Executer.execute(requestPattern, apiService.retrieveConferenceRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void holdConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.holdConferenceRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void answerCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Answering a call uses the XML generator, whereas hold, retrieve and release use JSON;
        // pullCallRequest is the only other single-call action here that uses XML.
        Executer.execute(requestPattern, apiService.answerCallRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void updateAdvanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<AdvanceCallSubscriptionModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The update sends a body and expects the same AdvanceCallSubscriptionModel as the first
        // subscription request.
        Executer.execute(requestPattern, apiService.updateAdvanceCallSubscriptionRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void sendImMessageRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorNoAuthJson.createService(ApiService.class);
        if (requestPattern.getRequestBody() != null) {
            Executer.execute(requestPattern, apiService.sendImMessageRequest(requestPattern.getHeaderMap(), requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void imLogOutRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
        apiService = ServiceGeneratorNoAuthJson.createService(ApiService.class);
        if (requestPattern.getRequestBody() != null) {
            Executer.execute(requestPattern, apiService.imLogOutRequest(requestPattern.getHeaderMap(), requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void deleteAdvanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // The deletion carries no body and has an Object callback, so a pattern needs only the
        // "url" entry and headers for it.
        Executer.execute(requestPattern, apiService.deleteAdvanceCallSubscriptionRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void keepAliveRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback) {
        apiService = ServiceGeneratorNoAuthJson.createService(ApiService.class);
        if (requestPattern.getRequestBody() != null) {
            // As with the other IM calls, a pattern without a body means nothing is handed to
            // Executer and the callback is never used.
            Executer.execute(requestPattern, apiService.keepAliveRequest(requestPattern.getHeaderMap(), requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody()), responseCallback);
        }
    }

    @Override
    public synchronized void deleteVoiceMailRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Voicemail deletion and read-status changes send no body yet still guard the params map,
        // so a null map makes them do nothing.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.deleteVoiceMailRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void setVoiceMailReadStatusRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setVoiceMailReadStatusRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void pullCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The helper name pullCallRequest maps to the service method pullCall.
        Executer.execute(requestPattern, apiService.pullCall(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void modifyBWAlertAllLocation(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Maps to setAlertBWAlertAllLocations on the service, a name unlike the helper's.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setAlertBWAlertAllLocations(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void sendDTMF(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // No body is passed, so anything this request sends must come from the URL or the headers
        // the caller builds.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.sendDTMF(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void addToPersonalDirectoryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // Unguarded: a null params map throws here, while a null body is passed on as it is.
        Executer.execute(requestPattern, apiService.addToPersonalDirectoryRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void reducedBrandingRequest(RequestPattern requestPattern, ResponseCallback<ReducedBrandingModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // Like getVoipServerDetails, this is sent with getParam() and the body only, and the
        // pattern's header map is ignored.
        Executer.execute(requestPattern, apiService.reducedBrandingRequest(requestPattern.getParam(), requestPattern.getRequestBody()), responseCallback);
    }

    @Override
    public synchronized void crmLoginRequest(RequestPattern requestPattern, ResponseCallback<CRMLoginModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The three CRM methods hand their calls to ExecuterCrm instead of Executer, with the same
        // arguments. The call itself is built like any other XML request that carries a body; only
        // the executor differs.
        ExecuterCrm.execute(requestPattern, apiService.getLoginCRMRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void crmSearchRequest(RequestPattern requestPattern, ResponseCallback<CRMSearchModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        ExecuterCrm.execute(requestPattern, apiService.crmSearchRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(),   requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void crmCallLogRequest(RequestPattern requestPattern, ResponseCallback<CRMCallLogModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The same as crmSearchRequest except for the service method and the CRMCallLogModel
        // result.
        ExecuterCrm.execute(requestPattern, apiService.crmCallLogRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(),   requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getMeetMeConferenceIdRequest(RequestPattern requestPattern, ResponseCallback<MeetMeConferenceModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The conference bridge reads of the meet-me id, the bridge list and the moderator pin use
        // XML with the URL and headers only, and none of them guards the params map.
        Executer.execute(requestPattern, apiService.getMeetMeConferenceIdRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getConferenceBridgeListRequest(RequestPattern requestPattern, ResponseCallback<ConferenceBridgeListModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getConferenceBridgeListRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getConferenceModeratorPinRequest(RequestPattern requestPattern, ResponseCallback<ModeratorPinModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getConferenceModeratorPinRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void setAnonymousCRRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        // This setter uses JSON and guards the params map, while its getter below uses XML and
        // reads the map unguarded. The CLID, CFB, CFNA, remote office, call waiting and SRP pairs
        // that follow keep the same split.
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setAnonymousCRRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getAnonymousCRRequest(RequestPattern requestPattern, ResponseCallback<AnonymousCallRejectionModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The getter is the typed half of the pair and returns AnonymousCallRejectionModel, while
        // the setter's callback is Object.
        Executer.execute(requestPattern, apiService.getAnonymousCRRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void setInternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setInternalCLIDDeliveryRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getInternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<InternalCallLineIDDeliveryModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getInternalCLIDDeliveryRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void setExternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setExternalCLIDDeliveryRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getExternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<ExternalCallLineIDDeliveryModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The external read mirrors getInternalCLIDDeliveryRequest with its own model type.
        Executer.execute(requestPattern, apiService.getExternalCLIDDeliveryRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void setCFBRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setCFBRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getCFBRequest(RequestPattern requestPattern, ResponseCallback<CfbModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getCFBRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void setCFNARequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setCFNARequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getCFNARequest(RequestPattern requestPattern, ResponseCallback<CfnaModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getCFNARequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void setRemoteOfficeRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setRemoteOfficeRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getRemoteOfficeRequest(RequestPattern requestPattern, ResponseCallback<RemoteOfficeModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The remote office read returns RemoteOfficeModel through XML; it needs a non-null params
        // map, even though its setter tolerates a null one.
        Executer.execute(requestPattern, apiService.getRemoteOfficeRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void setCallWaitingRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setCallWaitingRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);

    }

    @Override
    public synchronized void getCallWaitingRequest(RequestPattern requestPattern, ResponseCallback<CallWaitingModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The call waiting read follows the same unguarded XML getter shape as the pairs above it.
        Executer.execute(requestPattern, apiService.getCallWaitingRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void setSRPRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback) {
        apiService = ServiceGeneratorJson.createService(ApiService.class);
        if (requestPattern.getParamsMap() != null)
            Executer.execute(requestPattern, apiService.setSRPRequest(requestPattern.getParamsMap().get("url"), requestPattern.getRequestBody(), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void getSRPRequest(RequestPattern requestPattern, ResponseCallback<SrpModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        Executer.execute(requestPattern, apiService.getSRPRequest(requestPattern.getParamsMap().get("url"), requestPattern.getHeaderMap()), responseCallback);
    }

    @Override
    public synchronized void assignTrialLicenseRequest(RequestPattern requestPattern, ResponseCallback<AssignTrialLicenseModel> responseCallback) {
        apiService = ServiceGeneratorXml.createService(ApiService.class);
        // The last of the three requests built from getParam() and the body: it uses neither
        // headers nor the params map, so the pattern needs only a param and a body.
        Executer.execute(requestPattern, apiService.assignTrialLicenseRequest(requestPattern.getParam(), requestPattern.getRequestBody()), responseCallback);
    }


}
