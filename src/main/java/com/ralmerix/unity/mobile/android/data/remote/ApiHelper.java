/*
 * Declares the contract for the app's remote operations: presence and service settings, call
 * control, directories, voicemail, instant messaging, CRM, conference bridges and licensing. Every
 * method takes a RequestPattern for the request and a ResponseCallback typed with the model its
 * response maps to, and returns void, so a result reaches the caller only through that callback.
 * Callbacks typed Object carry no dedicated model, and that holds for many of the set- and
 * action-style operations here.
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
 * Implementations decide how a RequestPattern becomes a call; this interface fixes only which
 * model type each operation delivers, so changing a type parameter here changes what every
 * caller's callback receives.
 */
public interface ApiHelper {

    /**
     * Read side of do-not-disturb: getDnd delivers a DndModel, while setDND further down has a
     * callback typed Object.
     */
    void getDnd(RequestPattern requestPattern, ResponseCallback<DndModel> responseCallback);

    void getImStatus(RequestPattern requestPattern, ResponseCallback<GetImStatusModel> responseCallback);

    void getCfa(RequestPattern requestPattern, ResponseCallback<CfaModel> responseCallback);

    void getCommpilotExpress(RequestPattern requestPattern, ResponseCallback<CommpilotExpressModel> responseCallback);

    /**
     * Activating and deactivating BroadWorks Anywhere both deliver Object; the locations
     * themselves come back typed only through getBroadWorksAnyWhereLocation.
     */
    void activeBroadWorksAnyWhereRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getBroadWorksAnyWhereLocation(RequestPattern requestPattern, ResponseCallback<GetBroadWorksAnyWhereLocationModel> responseCallback);

    void getVoiceMail(RequestPattern requestPattern, ResponseCallback<VoiceMailModel> responseCallback);

    void deactivateBroadWorksAnywhere(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getProfile(RequestPattern requestPattern, ResponseCallback<ProfileModel> responseCallback);

    void getBroadWorksVersionRequest(RequestPattern requestPattern, ResponseCallback<BroadWorksVersionModel> responseCallback);

    /**
     * Full and missed call logs are separate requests with separate models, CallLogsModel and
     * MissedCallLogModel, so each list must be fetched on its own.
     */
    void getCallLogsRequest(RequestPattern requestPattern, ResponseCallback<CallLogsModel> responseCallback);

    void getMissedCallLogs(RequestPattern requestPattern, ResponseCallback<MissedCallLogModel> responseCallback);

    /**
     * Of the three hide-number operations, only this one delivers a typed model;
     * hidePhoneNumberRequest and setHideNumber both deliver Object.
     */
    void getHidePhoneNumber(RequestPattern requestPattern, ResponseCallback<HidePhoneNumberModel> responseCallback);

    /**
     * Each of the five directory fetches has its own model type, so a caller loading several
     * directories handles each result through a separate callback; nothing here fixes an order
     * among them.
     */
    void fetchGroupDirectories(RequestPattern requestPattern, ResponseCallback<GroupDirectoriesModel> responseCallback);

    void fetchGroupCommonDirectories(RequestPattern requestPattern, ResponseCallback<GroupCommonDirectoriesModel> responseCallback);

    void fetchPersonalDirectories(RequestPattern requestPattern, ResponseCallback<PersonalDirectoriesModel> responseCallback);

    void fetchEnterpriseDirectories(RequestPattern requestPattern, ResponseCallback<EnterpriseDirectoriesModel> responseCallback);

    void fetchEnterpriseCommonDirectories(RequestPattern requestPattern, ResponseCallback<EnterpriseCommonDirectoriesModel> responseCallback);

    void getVoipServerDetails(RequestPattern requestPattern, ResponseCallback<GetVoipServerDetailsResponseModel> responseCallback);

    void hidePhoneNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    /**
     * callBackRequest and callThroughRequest each deliver a typed model, unlike the hold,
     * retrieve, release and transfer actions, whose callbacks are typed Object.
     */
    void callBackRequest(RequestPattern requestPattern, ResponseCallback<CallBackModel> responseCallback);

    void checkBroadWorksCallRequest(RequestPattern requestPattern, ResponseCallback<CheckBroadWorksCallModel> responseCallback);

    void broadWorksCallDetailsRequest(RequestPattern requestPattern, ResponseCallback<BroadWorksCallDetailsModel> responseCallback);

    /**
     * The subscription made here and its update through updateAdvanceCallSubscriptionRequest both
     * deliver AdvanceCallSubscriptionModel, while deleteAdvanceCallSubscriptionRequest delivers
     * only Object.
     */
    void advanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<AdvanceCallSubscriptionModel> responseCallback);

    /**
     * XSI channel subscription and the later getXsiHeartBeat are separate operations with their
     * own models, XsiChannelSubscriptionModel and XsiHeartBeatModel.
     */
    void xsiChannelSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<XsiChannelSubscriptionModel> responseCallback);

    /**
     * getLicense and getAssignedServices deliver separate models, so license state and the
     * assigned service list arrive through separate callbacks.
     */
    void getLicense(RequestPattern requestPattern, ResponseCallback<GetUserLicenseResponseModel> responseCallback);

    void getAssignedServices(RequestPattern requestPattern, ResponseCallback<AssignedServicesModel> responseCallback);

    /**
     * setACDState and setACDStateUnavailable are distinct operations, both delivering Object; the
     * unavailable codes list is fetched separately through getUnavailableCodesListRequest.
     */
    void setACDState(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void setACDStateUnavailable(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void sendLog(RequestPattern requestPattern, ResponseCallback<SendLogModel> responseCallback);

    /**
     * Hold, retrieve, release, transfer, answer, pull and DTMF all take Object callbacks, so no
     * typed call state comes back through any of them.
     */
    void holdCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void retrieveCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void releaseCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getXsiHeartBeat(RequestPattern requestPattern, ResponseCallback<XsiHeartBeatModel> responseCallback);

    void callTransferRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    /**
     * Three recording operations coexist: getcallRecording delivers GetCallRecordingModel, while
     * callRecordingRequest and callRecordActionRequest both deliver Object.
     */
    void getcallRecording(RequestPattern requestPattern, ResponseCallback<GetCallRecordingModel> responseCallback);

    void joinOrLeaveCallCentre(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    /**
     * Only creating a conference delivers a typed model (CallConferenceModel); adding to,
     * retrieving and holding a conference all deliver Object.
     */
    void makeConferenceRequest(RequestPattern requestPattern, ResponseCallback<CallConferenceModel> responseCallback);

    void setImStatusRequest(RequestPattern requestPattern, ResponseCallback<SetStatusModel> responseCallback);

    void callThroughRequest(RequestPattern requestPattern, ResponseCallback<CallThroughModel> responseCallback);

    void getCallCenters(RequestPattern requestPattern, ResponseCallback<CallCenterModel> responseCallback);

    /**
     * Adding, editing and deleting a BroadWorks Anywhere number deliver Object;
     * getBwaDetailsRequest is the typed read of those details.
     */
    void addBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getBwaDetailsRequest(RequestPattern requestPattern, ResponseCallback<BwaDetailsModel> responseCallback);

    void editBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void deleteBroadWorksAnyWhereNumberRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    /**
     * Voicemail list and details are separate typed reads, while deleting a message and setting
     * its read status deliver Object.
     */
    void getVoiceMailListRequest(RequestPattern requestPattern, ResponseCallback<VoiceMailListModel> responseCallback);

    void callRecordingRequest(RequestPattern requestPattern, ResponseCallback<Object> objectResponseCallback);

    void getVoiceMailDetailsRequest(RequestPattern requestPattern, ResponseCallback<VoiceMailDetailsModel> responseCallback);

    void getUnavailableCodesListRequest(RequestPattern requestPattern, ResponseCallback<GetUnavailableCodesModel> responseCallback);

    void setDND(RequestPattern requestPattern, ResponseCallback<Object> objectResponseCallback);

    void setCFA(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void setHideNumber(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void setVoicemail(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    /**
     * imLoginRequest, receivedMessageRequest, imLogOutRequest and keepAliveRequest all deliver
     * SuccessModel, while sendImMessageRequest delivers Object.
     */
    void imLoginRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback);

    /**
     * Messages are fetched as a GetMessagesModel, separately from the SuccessModel that
     * receivedMessageRequest delivers.
     */
    void getMessagesRequest(RequestPattern requestPattern, ResponseCallback<GetMessagesModel> responseCallback);

    void receivedMessageRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback);

    void callRecordActionRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void addToConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void consultativeTransferRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void retrieveConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void holdConferenceRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void answerCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void updateAdvanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<AdvanceCallSubscriptionModel> responseCallback);

    void sendImMessageRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void imLogOutRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback);

    void deleteAdvanceCallSubscriptionRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void keepAliveRequest(RequestPattern requestPattern, ResponseCallback<SuccessModel> responseCallback);

    void deleteVoiceMailRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void setVoiceMailReadStatusRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void pullCallRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void modifyBWAlertAllLocation(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void sendDTMF(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    /**
     * Adding a personal directory entry delivers Object, so the updated directory has to be read
     * again through fetchPersonalDirectories.
     */
    void addToPersonalDirectoryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void reducedBrandingRequest(RequestPattern requestPattern, ResponseCallback<ReducedBrandingModel> responseCallback);

    /**
     * CRM login, search and call log each deliver their own model; no other signature here takes
     * the login result, so any session state has to be carried inside the RequestPattern.
     */
    void crmLoginRequest(RequestPattern requestPattern, ResponseCallback<CRMLoginModel> responseCallback);

    void crmSearchRequest(RequestPattern requestPattern, ResponseCallback<CRMSearchModel> responseCallback);

    void crmCallLogRequest(RequestPattern requestPattern, ResponseCallback<CRMCallLogModel> responseCallback);

    /**
     * The conference bridge reads, for the meet-me id, the bridge list and the moderator pin, are
     * three separate typed requests.
     */
    void getMeetMeConferenceIdRequest(RequestPattern requestPattern, ResponseCallback<MeetMeConferenceModel> responseCallback);

    void getConferenceBridgeListRequest(RequestPattern requestPattern, ResponseCallback<ConferenceBridgeListModel> responseCallback);

    void getConferenceModeratorPinRequest(RequestPattern requestPattern, ResponseCallback<ModeratorPinModel> responseCallback);

    /**
     * From here down to setSRPRequest, the supplementary services come as set/get pairs: each set
     * call delivers Object and each get call delivers that service's own model.
     */
    void setAnonymousCRRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getAnonymousCRRequest(RequestPattern requestPattern, ResponseCallback<AnonymousCallRejectionModel> responseCallback);

    void setInternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getInternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<InternalCallLineIDDeliveryModel> responseCallback);

    void setExternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getExternalCLIDDeliveryRequest(RequestPattern requestPattern, ResponseCallback<ExternalCallLineIDDeliveryModel> responseCallback);

    /**
     * Same pairing for setCFBRequest and getCFBRequest: the typed CfbModel comes only from the get
     * call.
     */
    void setCFBRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getCFBRequest(RequestPattern requestPattern, ResponseCallback<CfbModel> responseCallback);

    void setCFNARequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getCFNARequest(RequestPattern requestPattern, ResponseCallback<CfnaModel> responseCallback);

    void setRemoteOfficeRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getRemoteOfficeRequest(RequestPattern requestPattern, ResponseCallback<RemoteOfficeModel> responseCallback);

    /**
     * setCallWaitingRequest delivers Object, and getCallWaitingRequest delivers CallWaitingModel.
     */
    void setCallWaitingRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getCallWaitingRequest(RequestPattern requestPattern, ResponseCallback<CallWaitingModel> responseCallback);

    void setSRPRequest(RequestPattern requestPattern, ResponseCallback<Object> responseCallback);

    void getSRPRequest(RequestPattern requestPattern, ResponseCallback<SrpModel> responseCallback);

    /**
     * Delivers AssignTrialLicenseModel, a different type from the GetUserLicenseResponseModel that
     * getLicense delivers.
     */
    void assignTrialLicenseRequest(RequestPattern requestPattern, ResponseCallback<AssignTrialLicenseModel> responseCallback);
}
