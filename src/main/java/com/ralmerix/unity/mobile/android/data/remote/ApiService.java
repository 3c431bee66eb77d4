package com.ralmerix.unity.mobile.android.data.remote;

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

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * GET request
     *
     * @param url     BroadWorks User Profile URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<ProfileModel> getProfile(@Url String url,
                                  @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     DTMF request URL
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> sendDTMF(@Url String url,
                          @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param url     IM Status URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<GetImStatusModel> getImStatus(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody description);


    /**
     * POST request
     *
     * @param url     IM Receive Message URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<SuccessModel> receivedMessageRequest(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody description);

    /**
     * POST request
     *
     * @param url     Send log URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<SendLogModel> sendLog(@Url String url, @Body RequestBody description, @HeaderMap Map<String, String> headers);

    /**
     * POST request
     *
     * @param url     XSI Channel Subscription URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<XsiChannelSubscriptionModel> xsiChannelSubscriptionRequest(@Url String url, @Body RequestBody description, @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     XSI heartBeat URL
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<XsiHeartBeatModel> getXsiHeartBeat(@Url String url, @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     Unavailable codes URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<GetUnavailableCodesModel> getUnavailableCodeListRequest(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * POST request
     *
     * @param url     Set status request url
     * @param headers Headers to be included in the request
     */
    @POST
    Call<SetStatusModel> setImStatusRequest(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody description);


    /**
     * POST request
     *
     * @param url     SRCS logout request url
     * @param headers Headers to be included in the request
     */
    @POST
    Call<SuccessModel> imLogOutRequest(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody description);


    /**
     * POST request that sends the IM login body to url with the given headers. Like the
     * neighbouring IM requests it takes headers first, url second and body last. The reply is read
     * into SuccessModel, and a non-2xx answer leaves body() null and the payload in errorBody().
     */
    @POST
    Call<SuccessModel> imLoginRequest(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    /**
     * POST request
     *
     * @param url     IM keep alive URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<SuccessModel> keepAliveRequest(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    /**
     * POST request
     *
     * @param url     Get SRCS Server Details URL
     */
    @POST
    Call<GetVoipServerDetailsResponseModel> getVoipServerDetails(@Url String url, @Body RequestBody body);


    /**
     * POST request
     *
     * @param url     Get License URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<GetUserLicenseResponseModel> getLicense(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param url     IM send message URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<Object> sendImMessageRequest(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody description);


    /**
     * POST request
     *
     * @param url     IM get IM chat message URL
     * @param headers Headers to be included in the request
     */

    @POST
    Call<GetMessagesModel> getMessagesRequest(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody description);


    /**
     * GET request
     *
     * @param url     call log URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<CallLogsModel> getCallLogs(@Url String url,
                                    @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     missed call log URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<MissedCallLogModel> getMissedCallLogs(@Url String url,
                                               @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param url     call conference URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<CallConferenceModel> getCallConference(@Url String url,
                                                @Body RequestBody body,
                                                @HeaderMap Map<String, String> headers);

    /**
     * POST request
     *
     * @param url     make conference URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<CallConferenceModel> makeConferenceRequest(@Url String url,
                                                    @Body RequestBody body,
                                                    @HeaderMap Map<String, String> headers);

    /**
     * Post request
     *
     * @param headers Headers to be included in the request
     */
    @POST
    Call<CallBackModel> callBackRequest(@Url String url,
                                        @HeaderMap Map<String, String> headers);

    /**
     * Post request
     *
     * @param headers Headers to be included in the request
     */
    @POST
    Call<CallThroughModel> callThroughRequest(@Url String url,
                                              @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     call recording URL
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> callRecordingRequest(@Url String url,
                                      @Body RequestBody body,
                                      @HeaderMap Map<String, String> headers);

    /**
     * POST request
     *
     * @param url     CRM login URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<CRMLoginModel> getLoginCRMRequest(@Url String url,
                                           @Body RequestBody body,
                                           @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     get Call center
     * @param headers Headers to be included in the request
     */
    @GET
    Call<CallCenterModel> callCenters(@Url String url,
                                      @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     Join or leave call centre
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> joinOrLeaveCallCentre(@Url String url,
                                       @Body RequestBody body,
                                       @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param url     ACD state URL
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setACDStateUnavailable(@Url String url,
                                        @Body RequestBody body,
                                        @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param url     ACD state URL
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setACDState(@Url String url,
                             @Body RequestBody body,
                             @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param url     crm Search URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<CRMSearchModel> crmSearchRequest(@Url String url,
                                          @Body RequestBody body,
                                          @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param url     crm call log URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<CRMCallLogModel> crmCallLogRequest(@Url String url,
                                            @Body RequestBody body,
                                            @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     IM hide number  URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<HidePhoneNumberModel> getHidePhoneNumber(@Url String url,
                                                  @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     IM hide phone number URL
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> hidePhoneNumberRequest(@Url String url,
                                        @Body RequestBody body,
                                        @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     CommPilot Express URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<CommpilotExpressModel> getCommpilotExpress(@Url String url,
                                                    @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url      URL for accessing the Get Voice mail request
     * @param headers  Headers to be included in the request
     */
    @GET
    Call<VoiceMailModel> getVoiceMail(@Url String url,
                                      @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url      URL for accessing the Get CallWaiting request
     * @param headers  Headers to be included in the request
     */
    @GET
    Call<CallWaitingModel> getCallWaitingRequest(@Url String url,
                                                 @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     * @param url     call waiting URL
     */
    @PUT
    Call<Object> setCallWaitingRequest(@Url String url,
                                       @Body RequestBody body,
                                       @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     assigned services URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<AssignedServicesModel> getAssignedServices(@Url String url,
                                                    @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setAlertBWAlertAllLocations(@Url String url,
                                             @Body RequestBody body,
                                             @HeaderMap Map<String, String> headers);

    /**
     * POST request
     *
     * @param url     Reduced branding URL
     */
    @POST
    Call<ReducedBrandingModel> reducedBrandingRequest(@Url String url,
                                                      @Body RequestBody body);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setVoicemail(@Url String url,
                              @Body RequestBody body,
                              @HeaderMap Map<String, String> headers);


    /**
     * DELETE request
     *
     * @param url     delete voice mail URL
     * @param headers Headers to be included in the request
     */
    @DELETE
    Call<Object> deleteVoiceMailRequest(@Url String url,
                                        @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     voice mail read status URL
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setVoiceMailReadStatusRequest(@Url String url,
                                               @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     IM get voice mail details URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<VoiceMailDetailsModel> getVoiceMailDetailsRequest(@Url String url,
                                                           @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     IM get voice mail list URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<VoiceMailListModel> getVoiceMailListRequest(@Url String url,
                                                     @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     get call recording URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<GetCallRecordingModel> getcallRecording(@Url String url,
                                                 @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     check BroadWorks call URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<CheckBroadWorksCallModel> checkBroadWorksCallRequest(@Url String url,
                                                              @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     BroadWorks call details URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<BroadWorksCallDetailsModel> broadWorksCallDetailsRequest(@Url String url,
                                                                  @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param url     Assign trial license URL
     */
    @POST
    Call<AssignTrialLicenseModel> assignTrialLicenseRequest(@Url String url, @Body RequestBody body);

    /**
     * Post request
     *
     * @param headers Headers to be included in the request
     */
    @POST
    Call<AdvanceCallSubscriptionModel> advanceCallSubscriptionRequest(@Url String url,
                                                                      @Body RequestBody body,
                                                                      @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<AdvanceCallSubscriptionModel> updateAdvanceCallSubscriptionRequest(@Url String url,
                                                                            @Body RequestBody body,
                                                                            @HeaderMap Map<String, String> headers);


    /**
     * DELETE request
     *
     * @param url     delete advance call subscription URL
     * @param headers Headers to be included in the request
     */
    @DELETE
    Call<Object> deleteAdvanceCallSubscriptionRequest(@Url String url,
                                                      @HeaderMap Map<String, String> headers);

    /**
     * Get request
     *
     * @param url     DND URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<DndModel> getDnd(@Url String url,
                          @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setDND(@Url String url,
                        @Body RequestBody body,
                        @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     conference moderator PIN URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<ModeratorPinModel> getConferenceModeratorPinRequest(@Url String url,
                                                             @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> holdCallRequest(@Url String url,
                                 @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> holdConferenceRequest(@Url String url,
                                       @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> retrieveCallRequest(@Url String url,
                                     @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> retrieveConferenceRequest(@Url String url,
                                           @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> addToConferenceRequest(@Url String url,
                                        @HeaderMap Map<String, String> headers);


    /**
     * DELETE request
     *
     * @param headers Headers to be included in the request
     */
    @DELETE
    Call<Object> releaseCallRequest(@Url String url,
                                    @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<BroadWorksVersionModel> getBroadWorksVersion(@Url String url,
                                                      @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> consultativeTransferRequest(@Url String url,
                                             @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> answerCallRequest(@Url String url,
                                   @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<MeetMeConferenceModel> getMeetMeConferenceIdRequest(@Url String url, @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param headers Headers to be included in the request
     */
    @POST
    Call<Object> pullCall(@Url String url, @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> callTransfer(@Url String url,
                              @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> callRecordActionRequest(@Url String url,
                                         @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setAnonymousCRRequest(@Url String url,
                                       @Body RequestBody body,
                                       @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setInternalCLIDDeliveryRequest(@Url String url,
                                                @Body RequestBody body,
                                                @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setExternalCLIDDeliveryRequest(@Url String url,
                                                @Body RequestBody body,
                                                @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     get cfna request
     * @param headers Headers to be included in the request
     */
    @GET
    Call<CfnaModel> getCFNARequest(@Url String url,
                                   @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     set call forwording
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setCFNARequest(@Url String url,
                                @Body RequestBody body,
                                @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param url     set call forwording
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setCFBRequest(@Url String url,
                               @Body RequestBody body,
                               @HeaderMap Map<String, String> headers);


    /**
     * Get request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<CfbModel> getCFBRequest(@Url String url,
                                 @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<AnonymousCallRejectionModel> getAnonymousCRRequest(@Url String url,
                                                            @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<InternalCallLineIDDeliveryModel> getInternalCLIDDeliveryRequest(@Url String url,
                                                                         @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<ExternalCallLineIDDeliveryModel> getExternalCLIDDeliveryRequest(@Url String url,
                                                                         @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<BwaDetailsModel> getBwaDetailsRequest(@Url String url,
                                                @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<RemoteOfficeModel> getRemoteOfficeRequest(@Url String url,
                                                   @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setRemoteOfficeRequest(@Url String url,
                                        @Body RequestBody body,
                                        @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param headers Headers to be included in the request
     */
    @GET
    Call<GetBroadWorksAnyWhereLocationModel> getBroadWorksAnyWhereLocation(@Url String url,
                                                                           @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> activeBroadWorksAnyWhereRequest(@Url String url,
                                                 @Body RequestBody body,
                                                 @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> deactivateBroadWorksAnyWhereRequest(@Url String url,
                                                     @Body RequestBody body,
                                                     @HeaderMap Map<String, String> headers);

    /**
     * POST request
     *
     * @param headers Headers to be included in the request
     */
    @POST
    Call<Object> addBroadWorksAnyWhereNumberRequest(@Url String url,
                                                    @Body RequestBody body,
                                                    @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> editBroadWorksAnyWhereNumberRequest(@Url String url,
                                                     @Body RequestBody body,
                                                     @HeaderMap Map<String, String> headers);


    /**
     * DELETE request
     *
     * @param headers Headers to be included in the request
     */
    @DELETE
    Call<Object> deleteBroadWorksAnyWhereNumberRequest(@Url String url,
                                                       @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     get srp request
     * @param headers Headers to be included in the request
     */
    @GET
    Call<SrpModel> getSRPRequest(@Url String url,
                                 @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     get cfa request
     * @param headers Headers to be included in the request
     */
    @GET
    Call<CfaModel> getCfa(@Url String url,
                          @HeaderMap Map<String, String> headers);


    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setSRPRequest(@Url String url,
                               @Body RequestBody body,
                               @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param url     set call forwording
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setCFA(@Url String url,
                        @Body RequestBody body,
                        @HeaderMap Map<String, String> headers);

    /**
     * PUT request
     *
     * @param headers Headers to be included in the request
     */
    @PUT
    Call<Object> setHideNumber(@Url String url,
                               @Body RequestBody body,
                               @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     group directories URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<GroupDirectoriesModel> fetchGroupDirectories(@Url String url,
                                                      @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     group common phone list URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<GroupCommonDirectoriesModel> fetchCommonPhoneListDirectories(@Url String url,
                                                                      @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     enterprise directories URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<EnterpriseDirectoriesModel> fetchEnterpriseDirectories(@Url String url,
                                                                @HeaderMap Map<String, String> headers);

    /**
     * GET request
     *
     * @param url     enterprise common directories URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<EnterpriseCommonDirectoriesModel> fetchEnterpriseCommonDirectories(@Url String url,
                                                                            @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     personal directories URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<PersonalDirectoriesModel> fetchPersonalDirectories(@Url String url,
                                                            @HeaderMap Map<String, String> headers);


    /**
     * POST request
     *
     * @param url     add to personal directory URL
     * @param headers Headers to be included in the request
     */
    @POST
    Call<Object> addToPersonalDirectoryRequest(@Url String url,
                                               @Body RequestBody body,
                                               @HeaderMap Map<String, String> headers);


    /**
     * GET request
     *
     * @param url     conference bridge list URL
     * @param headers Headers to be included in the request
     */
    @GET
    Call<ConferenceBridgeListModel> getConferenceBridgeListRequest(@Url String url,
                                                                   @HeaderMap Map<String, String> headers);

}
