/*
 * Drives the service-settings screen: addData turns the user's assigned service names into grouped
 * rows for the view and then calls getServices, which sends one GET per assigned service and
 * records a pending flag for each in userService. Each GET callback pushes the returned model to
 * the view, stores its string form through the repository and then calls hideLoadingIfLastService,
 * which marks that service done and hides the loading indicator once no flag is still pending. The
 * set methods build a small XML body holding an active element, send it, and on a 200 or 201 reply
 * call the matching get method so the view and the stored copy are refreshed. All requests share
 * one URL pattern built from the redirected server address, the XSI application id and the user
 * id, and carry Basic authorization built from the user id and the stored password.
 */
package com.ralmerix.unity.mobile.android.ui.service;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.anonymouscallrejection.AnonymousCallRejectionModel;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.callwaiting.CallWaitingModel;
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.model.cfb.CfbModel;
import com.ralmerix.unity.mobile.android.data.model.cfna.CfnaModel;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.model.externalcalllineiddelivery.ExternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.hidephonenumber.HidePhoneNumberModel;
import com.ralmerix.unity.mobile.android.data.model.internalcalllineiddelivery.InternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.remoteoffice.RemoteOfficeModel;
import com.ralmerix.unity.mobile.android.data.model.service.HeaderModel;
import com.ralmerix.unity.mobile.android.data.model.service.Items;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

/**
 * Presenter for the service list; it reads assigned services and credentials from the repository,
 * talks to the server through repository calls, and reports results to the view it was built with.
 */
public class ServicePresenter extends BasePresenterImpl implements ServiceContract.Presenter{

    /**
     * Source of assigned services, server address, application id, password and every request
     * call; the same instance is also handed to the base class.
     */
    private final DataRepository dataRepository;
    /**
     * Receiver of every result, the loading indicator and error messages; each ResponseCallback
     * below is also built with it.
     */
    private final ServiceContract.View view;
    /**
     * Header groups handed to the view by addData; it is appended to and never cleared here, so
     * each addData call adds its headers after any already held.
     */
    private ArrayList<HeaderModel> heads = new ArrayList<>();
    /**
     * Tag passed to every AppLogger call in this class.
     */
    private String TAG = "ServicePresenter";
    /**
     * Starts as "None"; nothing in this class reads or changes it.
     */
    private String extensionStatus = "None";
    /**
     * Set to false when getDnd starts and to the parsed active value when a DND reply arrives;
     * only "true" in any case parses as true.
     */
    private boolean isDNDActive = false;
    /**
     * Reset to false by getCfa and set from the active value of a successful CFA reply.
     */
    private Boolean isCfaActive = false;
    /**
     * True only when the last voicemail reply had both active and always-redirect-to-voicemail set
     * to "true".
     */
    private boolean isVoicemailActive = false;

    /**
     * Pending-request table keyed by the row label of each service (for example "Call Forward
     * Always", not the assigned name "Call Forwarding Always"); false means the GET has not
     * finished, true means a callback or failure has reported back.
     */
    private HashMap<String, Boolean> userService = new HashMap<>();

    /**
     * Keeps the repository both here and in the base class, and holds the view for the presenter's
     * lifetime.
     */
    public ServicePresenter(DataRepository dataRepository, ServiceContract.View view){
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Returns the argument unchanged; no lookup is done.
     */
    public String getName(String clientID) {
        return clientID;
    }

    /**
     * Builds the screen's sections from the assigned-service set, sends them to the view once,
     * then starts loading every service's current state through getServices. Any exception, for
     * example from a null selected service, is logged and stops both the layout and the loading.
     */
    @Override
    public void addData()
    {
        try {
            // The set holds server-side service names; each check below compares exact strings, so
            // a name with different spelling or case adds no row.
            Set<String> servicesAssigned = dataRepository.getAssignedService();

            ArrayList<Items> incomingCallItems = new ArrayList<>();

            // Incoming-call rows are added in a fixed order, so the view lists them in the order
            // of these checks rather than the order of the set.
            if (servicesAssigned.contains("Anonymous Call Rejection")) {
                incomingCallItems.add(new Items("Anonymous Call Rejection"));
            }
            // The row label is "Call Forward Always" while the assigned name is "Call Forwarding
            // Always"; getServices and getCfa use the row label as the userService key, so all
            // three must stay in step.
            if (servicesAssigned.contains("Call Forwarding Always")) {
                incomingCallItems.add(new Items("Call Forward Always"));
            }
            if (servicesAssigned.contains("Call Forwarding Busy")) {
                incomingCallItems.add(new Items("Call Forwarding Busy"));
            }
            if (servicesAssigned.contains("Call Forwarding No Answer")) {
                incomingCallItems.add(new Items("Call Forwarding No Answer"));
            }
            if (servicesAssigned.contains("Do Not Disturb")) {
                incomingCallItems.add(new Items("Do Not Disturb"));
            }
            if (servicesAssigned.contains("External Calling Line ID Delivery")) {
                incomingCallItems.add(new Items("External Calling Line ID Delivery"));
            }
            if (servicesAssigned.contains("Internal Calling Line ID Delivery")) {
                incomingCallItems.add(new Items("Internal Calling Line ID Delivery"));
            }
            if (servicesAssigned.contains("Simultaneous Ring Personal")) {
                incomingCallItems.add(new Items("Simultaneous Ring Personal"));
            }

            // Only "Calling Line ID Delivery Blocking" feeds the outgoing group, and its row is
            // labelled "Hide Number".
            ArrayList<Items> outgoingCallItems = new ArrayList<>();
            if (servicesAssigned.contains("Calling Line ID Delivery Blocking")) {
                outgoingCallItems.add(new Items("Hide Number"));
            }

            ArrayList<Items> callControlItems = new ArrayList<>();
            // The BroadWorks Anywhere row needs both the assignment and the selected-service
            // setting to equal "BroadWorks Anywhere"; getServices applies the same two tests
            // before fetching locations.
            if (dataRepository.getSelectedService().equals("BroadWorks Anywhere") && servicesAssigned.contains("BroadWorks Anywhere")) {
                callControlItems.add(new Items("BroadWorks Anywhere"));
            }

            if (servicesAssigned.contains("Call Waiting")) {
                callControlItems.add(new Items("Call Waiting"));
            }

            if (servicesAssigned.contains("Remote Office")) {
                callControlItems.add(new Items("Remote Office"));
            }

            ArrayList<Items> callCenterItems = new ArrayList<>();
            // Any one of the three call center tiers yields a single "Call Center Agent" row;
            // holding two tiers still gives one row.
            if (servicesAssigned.contains("Call Center - Basic") || servicesAssigned.contains("Call Center - Standard") || servicesAssigned.contains("Call Center - Premium"))
                callCenterItems.add(new Items("Call Center Agent"));

            // Call Recording is checked after the call center group is built but still lands in
            // the Call Control group, after Call Waiting and Remote Office, and only when the
            // repository's change option is the string "1".
            if(servicesAssigned.contains("Call Recording") && dataRepository.getUserCanChangeCallRecordingOption().equals("1"))
                callControlItems.add(new Items("Call Recording"));

            ArrayList<Items> voicemailItems = new ArrayList<>();
            if (servicesAssigned.contains("Voice Messaging User"))
                voicemailItems.add(new Items("Voicemail"));

            // Empty groups are left out; for assigned {"Do Not Disturb", "Call Waiting", "Voice
            // Messaging User"} the heads become Incoming Calls [Do Not Disturb], Call Control
            // [Call Waiting], Messaging [Voicemail].
            if (incomingCallItems.size() > 0)
                heads.add(new HeaderModel("Incoming Calls", incomingCallItems));
            if (outgoingCallItems.size() > 0)
                heads.add(new HeaderModel("Outgoing Calls", outgoingCallItems));
            if (callControlItems.size() > 0)
                heads.add(new HeaderModel("Call Control", callControlItems));
            if (callCenterItems.size() > 0)
                heads.add(new HeaderModel("Call Center", callCenterItems));
            if (voicemailItems.size() > 0)
                heads.add(new HeaderModel("Messaging", voicemailItems));

            // The layout is sent before any service data is requested, so the set*Data view calls
            // from the callbacks land on rows that already exist.
            view.addLayouts(heads);
            getServices();
        }
        catch (Exception e)
        {
            // The log is the only reaction; the view gets no error and getServices is not reached
            // if the exception came first.
            AppLogger.d(TAG,"Exception in addData: "+e);
        }
    }

    /**
     * Shows the loading indicator, then fires one GET per assigned service and marks each as
     * pending in userService under its row label. The indicator is hidden later by
     * hideLoadingIfLastService when every pending entry has reported back.
     */
    @Override
    public void getServices()
    {
        try {
            // Shown before any request starts; each callback path below ends in
            // hideLoadingIfLastService, which is what hides it again.
            view.showLoadingIndicator();
            Set<String> assignedServices = dataRepository.getAssignedService();
            // Becomes true when any of the forwarding, DND, simultaneous ring, remote office or
            // voicemail services is assigned; those are the ones whose state feeds the user status
            // type.
            boolean enableSettingButton= false;

            // Each entry is put as false right after its request is started;
            // hideLoadingIfLastService uses replace, which only changes keys already in the map,
            // so the key must be present before its callback runs to be counted.
            if (assignedServices.contains("Anonymous Call Rejection")) {
                getAnonymousCRRequest();
                userService.put("Anonymous Call Rejection",false);
            }
            // The key "Call Forward Always" matches the row label from addData and the key used
            // throughout getCfa.
            if (assignedServices.contains("Call Forwarding Always")) {
                getCfa();
                userService.put("Call Forward Always",false);
                enableSettingButton= true;
            }
            if (assignedServices.contains("Call Forwarding Busy")) {
                getCFBRequest();
                userService.put("Call Forwarding Busy",false);
                enableSettingButton= true;
            }
            if (assignedServices.contains("Call Forwarding No Answer")) {
                getCFNARequest();
                userService.put("Call Forwarding No Answer",false);
                enableSettingButton= true;
            }
            // The pending entry is added whenever Call Recording is assigned, even when addData
            // left out the row because the change option was not "1"; the GET still runs and its
            // callback clears the entry.
            if (assignedServices.contains("Call Recording")) {
                getCallRecording();
                userService.put("Call Recording",false);
            }
            if (assignedServices.contains("Do Not Disturb")) {
                getDnd();
                userService.put("Do Not Disturb",false);
                enableSettingButton= true;
            }
            if (assignedServices.contains("External Calling Line ID Delivery")) {
                getExternalCLIDDeliveryRequest();
                userService.put("External Calling Line ID Delivery",false);
            }
            if (assignedServices.contains("Internal Calling Line ID Delivery")) {
                getInternalCLIDDeliveryRequest();
                userService.put("Internal Calling Line ID Delivery",false);
            }
            if (assignedServices.contains("Simultaneous Ring Personal")) {
                getSRPRequest();
                userService.put("Simultaneous Ring Personal",false);
                enableSettingButton= true;
            }

            if (assignedServices.contains("Calling Line ID Delivery Blocking")) {
                hideNumberrequest();
                userService.put("Hide Number",false);
            }

            // The same two conditions as in addData; when they fail no BroadWorks Anywhere entry
            // is added, so nothing waits on it.
            if (dataRepository.getSelectedService().equals("BroadWorks Anywhere") && assignedServices.contains("BroadWorks Anywhere")) {
                getBroadWorksAnywhereLocations();
                userService.put("BroadWorks Anywhere",false);
            }
            if (assignedServices.contains("Call Waiting")) {
                getCallWaitingRequest();
                userService.put("Call Waiting",false);
            }
            if (assignedServices.contains("Remote Office")) {
                getRemoteOfficeRequest();
                userService.put("Remote Office",false);
                enableSettingButton= true;
            }
            // One GET and one "Call Center Agent" entry however many tiers are assigned.
            if (assignedServices.contains("Call Center - Basic") || assignedServices.contains("Call Center - Standard") || assignedServices.contains("Call Center - Premium")) {
                getCallCenters();
                userService.put("Call Center Agent",false);
            }
            if (assignedServices.contains("Voice Messaging User")) {
                getVoiceMail();
                userService.put("Voicemail",false);
                enableSettingButton= true;
            }

            // With none of the status-related services assigned, the stored status type is cleared
            // to an empty string, which getStatustype then returns.
            if(!enableSettingButton)
                dataRepository.setUserStatusType("");
        }
        catch (Exception e)
        {
            // A failure part way through leaves the entries already added as false and requests
            // already sent still running.
            AppLogger.d(TAG,"Exception in getServices: "+e);
        }
    }

    /**
     * Returns whatever status type the repository holds; getServices sets it to "" when no
     * status-related service is assigned.
     */
    @Override
    public String getStatustype()
    {
        return dataRepository.getUserStatusType();
    }

    /**
     * Resolves a user id to the directory name the repository keeps in its database.
     */
    @Override
    public String getNameFromUserId(String id){
        return dataRepository.getDirectoryNameInDbFromUserId(id);
    }

    /**
     * Fetches Call Forwarding Always, shows it, stores its string form and records whether it is
     * active. Every exit path, including failures, reports "Call Forward Always" to
     * hideLoadingIfLastService.
     */
    @Override
    public void getCfa() {
        try {
            // Reset first so a failed or empty reply leaves the flag false rather than keeping the
            // previous result.
            isCfaActive = false;
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            // With server address D, application id A and user id U the URL is
            // D/A.xsi-actions/v2.0/user/U/services/callforwardingalways; the same pattern with a
            // different last segment is used by every request in this class.
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callforwardingalways",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER CFA Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            // Credentials.basic joins the user id and password with a colon, Base64-encodes them
            // and prefixes "Basic ".
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // The full URL travels in the params map under "url"; no request body is set, as for
            // every get method except the location fetch.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            // The repository performs the call and later invokes exactly one of the overridden
            // methods below.
            dataRepository.getCfa(requestPattern, new ResponseCallback<CfaModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CfaModel cfaResponse) {
                    // A null model skips the view update and storage but still reaches the
                    // pending-entry update below.
                    if (cfaResponse != null) {
                        try {
                            view.setCfaData(cfaResponse);
                            dataRepository.storeCfa(convertModelToString(cfaResponse));
                            // Set last, so an exception from the view or storage step leaves the
                            // flag at the false it was reset to.
                            isCfaActive = Boolean.valueOf(cfaResponse.getActive());
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getCfa onSuccess: "+e);
                        }
                    }
                    // Sits outside the inner try, so a failure while showing or storing the reply
                    // still marks the service done and cannot leave the loading indicator stuck.
                    hideLoadingIfLastService("Call Forward Always");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    // Error replies only clear the pending entry; no message is shown to the user
                    // for a failed read.
                    hideLoadingIfLastService("Call Forward Always");
                    AppLogger.d(TAG, "Get Call Forwarding Always Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    // The base class handling runs first, then the pending entry is cleared like
                    // the other paths.
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Call Forward Always");
                    AppLogger.d(TAG, "Get Call Forwarding Always Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            // Covers failures while building or sending the request, so the entry is still cleared
            // when no callback will ever arrive.
            hideLoadingIfLastService("Call Forward Always");
            AppLogger.d(TAG,"Exception in getCfa: "+e);
        }
    }

    /**
     * Fetches Do Not Disturb, shows and stores it and parses its active flag into isDNDActive;
     * every path reports "Do Not Disturb" as done.
     */
    @Override
    public void getDnd() {
        try {
            // Cleared before the request so a failed read never leaves an old true value.
            isDNDActive = false;
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/donotdisturb",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER DND Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getDnd(requestPattern, new ResponseCallback<DndModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, DndModel dndResponse) {
                    if (dndResponse != null) {
                        try {
                            view.setDndData(dndResponse);
                            // The raw active string is logged as it arrived, before parsing.
                            AppLogger.d(TAG, dndResponse.getActive());
                            dataRepository.storeDnd(convertModelToString(dndResponse));
                            // Boolean.parseBoolean gives true only for "true" in any case; "1",
                            // "yes" or null all give false.
                            isDNDActive = Boolean.parseBoolean(dndResponse.getActive());
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getDnd onSuccess: "+e);
                        }
                    }
                    hideLoadingIfLastService("Do Not Disturb");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Do Not Disturb");
                    AppLogger.d(TAG, "Get Do Not Disturb Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Do Not Disturb");
                    AppLogger.d(TAG, "Get Do Not Disturb Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Do Not Disturb");
            AppLogger.d(TAG,"Exception in getDnd: "+e);
        }
    }

    /**
     * Fetches voice messaging settings, shows the active state, stores the model, and decides
     * whether the repository's voicemail-enabled flag is on; every path reports "Voicemail" as
     * done.
     */
    @Override
    public void getVoiceMail() {
        try {
            // Reset first so a failed read leaves voicemail treated as not redirecting.
            isVoicemailActive = false;
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/voicemessaging",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Voice Mail Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getVoiceMail(requestPattern, new ResponseCallback<VoiceMailModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, VoiceMailModel voiceMailResponse) {
                    if (voiceMailResponse != null) {
                        try {
                            AppLogger.d(TAG,"VoiceMail:active"+voiceMailResponse.getActive());
                            // The view gets only the active flag as a Boolean, not the whole
                            // model.
                            view.setVoiceMailData(Boolean.valueOf(voiceMailResponse.getActive()));
                            dataRepository.storeVoiceMail(convertModelToString(voiceMailResponse));

                            // Both strings must parse as true: active "true" with always-redirect
                            // "false" gives false, and only "true"/"true" gives true.
                            isVoicemailActive = Boolean.parseBoolean(voiceMailResponse.getActive()) && Boolean.parseBoolean(voiceMailResponse.getAlwaysRedirectToVoiceMail());

                            // All three must hold: processing equal to "Unified Voice and Email
                            // Messaging", active "true", and the repository's voicemail-tab
                            // setting on; any other processing mode turns the flag off. A null
                            // processing value throws here, skipping both branches and leaving the
                            // stored flag unchanged.
                            if (voiceMailResponse.getProcessing().equals("Unified Voice and Email Messaging") && Boolean.parseBoolean(voiceMailResponse.getActive()) && dataRepository.getShowVoiceMailTab()) {
                                dataRepository.setIsVoiceMailEnabled(true);
                                AppLogger.d(TAG,"Setting voiceMailActive: true");
                            }
                            else {
                                AppLogger.d(TAG,"Setting voiceMailActive: false");
                                // This branch also runs for an inactive service or a hidden tab,
                                // so the enabled flag follows the latest reply rather than only
                                // ever being set.
                                dataRepository.setIsVoiceMailEnabled(false);
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getVoiceMail onSuccess: "+e);
                        }
                    }
                    // Outside the inner try, so an exception in the voicemail checks still clears
                    // the pending entry.
                    hideLoadingIfLastService("Voicemail");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Voicemail");
                    AppLogger.d(TAG, "Get Voice Mail Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Voicemail");
                    AppLogger.d(TAG, "Get Voice Mail Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Voicemail");
            AppLogger.d(TAG,"Exception in getVoiceMail: "+e);
        }
    }

    /**
     * Fetches the call recording setting, shows it and stores it; reports "Call Recording" as done
     * on every path that sends a request.
     */
    @Override
    public void getCallRecording() {

        try {
            // Returns before sending anything when the service is not assigned; no pending entry
            // is cleared then, which matches getServices adding the entry only for an assigned
            // service.
            if(!dataRepository.getAssignedService().contains("Call Recording")) return;
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callrecording",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get call recording service Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getcallRecording(requestPattern, new ResponseCallback<GetCallRecordingModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetCallRecordingModel callRecordingResponse) {
                    if (callRecordingResponse != null) {
                        try {
                            view.setCallRecordingData(callRecordingResponse);
                            dataRepository.storeCallRecording(convertModelToString(callRecordingResponse));

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getcallRecording onSuccess: "+e);
                        }
                    }
                    hideLoadingIfLastService("Call Recording");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Call Recording");
                    // Unlike most error paths here, the HTTP response code is logged to tell
                    // failure kinds apart.
                    AppLogger.d(TAG, "Get Call Recording Service Request onError: "+ requestInfo.getResponseCode());
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Call Recording");
                    AppLogger.d(TAG, "Get Call Recording Service Request onDataNotAvailable: "+requestInfo.getResponseCode());
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Call Recording");
            AppLogger.d(TAG,"Exception in getCallRecording: "+e);
        }
    }

    /**
     * Fetches calling line ID delivery blocking, shown as the "Hide Number" row; also called after
     * a successful setHideNumberRequest to refresh the row.
     */
    @Override
    public void hideNumberrequest() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            // Same endpoint as the PUT in setHideNumberRequest; keep the two paths identical.
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callinglineiddeliveryblocking",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Hide Phone Number Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getHidePhoneNumber(requestPattern, new ResponseCallback<HidePhoneNumberModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, HidePhoneNumberModel hidePhoneNumberResponse) {
                    if (hidePhoneNumberResponse != null) {
                        try {
                            view.setHidePhoneNumberData(hidePhoneNumberResponse);
                            dataRepository.storeHideNumber(convertModelToString(hidePhoneNumberResponse));

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getHidePhoneNumber onSuccess: "+e);
                        }
                    }
                    // The key "Hide Number" matches the row label, not the assigned service name.
                    hideLoadingIfLastService("Hide Number");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Hide Number");
                    AppLogger.d(TAG, "Get Hide Number Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Hide Number");
                    AppLogger.d(TAG, "Get Hide Number Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Hide Number");
            AppLogger.d(TAG,"Exception in hideNumberrequest: "+e);
        }
    }

    /**
     * Fetches the BroadWorks Anywhere locations, shows and stores them; every path reports
     * "BroadWorks Anywhere" as done.
     */
    @Override
    public void getBroadWorksAnywhereLocations() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/broadworksanywhere",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get BWA locations Request: " + requestURL);

            HashMap<String, String> headerMap = new HashMap<>();
            // This is the only get request here that adds a content-type header, declaring XML in
            // ISO-8859-1.
            headerMap.put("Content-type", "application/xml;charset=ISO-8859-1");
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // The URL is passed with setParam rather than a params map with a "url" key, as the
            // other requests do.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParam(requestURL)
                    .setHeaderMap(headerMap)
                    .build();

            dataRepository.getBroadWorksAnyWhereLocation(requestPattern, new ResponseCallback<GetBroadWorksAnyWhereLocationModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetBroadWorksAnyWhereLocationModel broadWorksAnyWhereLocationRequestModel) {
                    if (broadWorksAnyWhereLocationRequestModel != null) {
                        try {
                            view.setBWLocations(broadWorksAnyWhereLocationRequestModel);
                            dataRepository.storeBroadWorksAnyWhereLocations(convertModelToString(broadWorksAnyWhereLocationRequestModel));
                            // Reads the first location only for logging; an empty list throws
                            // after the view and storage steps have finished, and the catch below
                            // just logs it.
                            AppLogger.d(TAG,"broadWorksAnyWhereLocationRequestModel.Active: "+broadWorksAnyWhereLocationRequestModel.getLocations().getLocationList().get(0).getActive());

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getBroadWorksAnyWhereLocation onSuccess: "+e);
                        }
                    }
                    // Reached even after that logging exception, so the pending entry is still
                    // cleared.
                    hideLoadingIfLastService("BroadWorks Anywhere");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("BroadWorks Anywhere");
                    AppLogger.d(TAG, "Get BroadWorks Anywhere Locations Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("BroadWorks Anywhere");
                    AppLogger.d(TAG, "Get BroadWorks Anywhere Locations Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("BroadWorks Anywhere");
            AppLogger.d(TAG,"Exception in getBroadWorksAnywhereLocations: "+e);
        }
    }

    /**
     * Fetches the call center agent settings, shows and stores them; every path reports "Call
     * Center Agent", the single key used for all three tiers.
     */
    @Override
    public void getCallCenters() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callcenter",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get call centers Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getCallCenters(requestPattern, new ResponseCallback<CallCenterModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallCenterModel callCenterResponse) {
                    if (callCenterResponse != null) {
                        try {
                            // One model covers whichever tier is assigned; the view decides how to
                            // show it.
                            view.setCallCenterData(callCenterResponse);
                            dataRepository.storeCallCenters(convertModelToString(callCenterResponse));

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getCallCenters onSuccess: "+e);
                        }
                    }
                    hideLoadingIfLastService("Call Center Agent");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Call Center Agent");
                    // The response code is logged to help tell failure kinds apart.
                    AppLogger.d(TAG, "Get Call Centers Request onError: "+requestInfo.getResponseCode());
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Call Center Agent");
                    AppLogger.d(TAG, "Get Call Centers Request onDataNotAvailable"+requestInfo.getResponseCode());
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Call Center Agent");
            AppLogger.d(TAG,"Exception in getCallCenters: "+e);
        }
    }

    /**
     * Sends the new hide-number state as an XML body, then re-reads the service on a 200 or 201
     * reply so the view and storage show the server's value. Unlike the get methods it manages the
     * loading indicator directly and never touches userService.
     */
    @Override
    public void setHideNumberRequest(boolean hideNumber) {
        try {
            // Shown directly and hidden in either callback, independent of the pending-entry
            // table.
            view.showLoadingIndicator();
            // The body is built in memory with Android's pull serializer writing into a
            // StringWriter.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // UTF-8 encoding with standalone set to false in the XML declaration.
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "CallingLineIDDeliveryBlocking");
                // The namespace is written as a plain xmlns attribute with no prefix, so the root
                // and its child sit in that default namespace.
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "active");
                // String.valueOf gives "true" or "false", so hideNumber = true produces
                // <active>true</active>.
                serializer.text(String.valueOf(hideNumber));
                serializer.endTag("", "active");

                serializer.endTag("", "CallingLineIDDeliveryBlocking");
                serializer.endDocument();
            } catch (Exception e) {
                // A serializer failure is only logged; the request below is still built from
                // whatever text the writer holds.
                AppLogger.d(TAG, "Exception in Hide phone no Request input:" + e);
            }
            // Same endpoint as hideNumberrequest, so the follow-up read hits the resource just
            // written.
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callinglineiddeliveryblocking",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Hide phone no Request: " + requestURL + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // The serialized text becomes the request body with an XML media type.
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            // Adding a request body distinguishes this request pattern from the body-less reads.
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();
            // The callback is typed Object because the reply body is not used; only the response
            // code matters.
            dataRepository.setHideNumber(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Hide Number Request responseCode: " + requestInfo.getResponseCode());
                    // Only 200 and 201 trigger the refresh; any other code seen here just hides
                    // the indicator with no re-read.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        hideNumberrequest();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Hide Number Request onError; " + requestInfo.getResponseCode());
                    // Write failures ask the user to retry, while read failures elsewhere are only
                    // logged.
                    view.showError(R.string.retry_request);
                }
            });
        }
        catch (Exception e)
        {
            // This catch does not hide the indicator shown at the start of the method.
            AppLogger.d(TAG,"Exception in setHideNumberRequest: "+e);
        }
    }

    /**
     * Hands the chosen option straight to the repository; this class attaches no meaning to the
     * int and does no range check.
     */
    @Override
    public void setCallRecordingOption(int type) {

        try {
            dataRepository.setCallRecordingOption(type);
        }
        catch (Exception e)
        {
            AppLogger.d(TAG,"Exception in setCallRecordingOption: "+e);
        }
    }

    /**
     * Returns the voicemail-enabled flag that getVoiceMail's reply handling last stored in the
     * repository.
     */
    @Override
    public boolean isVoiceMailEnabled() {

        try {
            AppLogger.d(TAG,"isVoiceMailEnabled: "+dataRepository.isVoiceMailEnabled());
        }
        catch (Exception e)
        {
            AppLogger.d(TAG,"Exception in isVoiceMailEnabled: "+e);
        }
        // Read again outside the try, so the catch above covers only the logging call.
        return dataRepository.isVoiceMailEnabled();
    }

    /**
     * Writes the anonymous call rejection state and, on a 200 or 201 reply, re-reads it through
     * getAnonymousCRRequest; the body follows the same XML shape as setHideNumberRequest with a
     * different root.
     */
    @Override
    public void setAnonymousCRRequest(boolean anonymousCR) {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // The root element name must match the service resource named in the URL below.
                serializer.startTag("", "AnonymousCallRejection");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "active");
                serializer.text(String.valueOf(anonymousCR));
                serializer.endTag("", "active");
                serializer.endTag("", "AnonymousCallRejection");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in set Anonymous Call rejection Request input:" + e);
            }
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/anonymouscallrejection",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Set Anonymous Call Rejection Request: " + requestURL + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.setAnonymousCRRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Anonymous Call Rejection Request responseCode: " + requestInfo.getResponseCode());
                    // The refresh read ends in hideLoadingIfLastService, which can also hide the
                    // indicator if every entry is already done; hiding twice is what happens in
                    // that case.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        getAnonymousCRRequest();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Anonymous Call Rejection Request onError; " + requestInfo.getResponseCode());
                    // Shows the retry message from resources; the view keeps whatever state it had
                    // before.
                    view.showError(R.string.retry_request);
                }
            });
        }
        catch (Exception e)
        {
            AppLogger.d(TAG,"Exception in setAnonymousCRRequest: "+e);
        }
    }

    /**
     * Fetches the anonymous call rejection setting, shows and stores it; called from getServices
     * and after a successful write.
     */
    @Override
    public void getAnonymousCRRequest() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/anonymouscallrejection",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Anonymous Call Rejection Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            // The reply is mapped into AnonymousCallRejectionModel by the repository before
            // onSuccess runs.
            dataRepository.getAnonymousCRRequest(requestPattern, new ResponseCallback<AnonymousCallRejectionModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, AnonymousCallRejectionModel anonymousCallRejectionResponse) {
                    if (anonymousCallRejectionResponse != null) {
                        try {
                            view.setAnonymousCRData(anonymousCallRejectionResponse);
                            dataRepository.storeAnonymousCallRejection(convertModelToString(anonymousCallRejectionResponse));

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getAnonymousCRRequest onSuccess: "+e);
                        }
                    }
                    // On a refresh after a write, the key is already true, so replace leaves it
                    // true and the check only matters if another service is still pending.
                    hideLoadingIfLastService("Anonymous Call Rejection");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Anonymous Call Rejection");
                    AppLogger.d(TAG, "Get Anonymous Call Rejection Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Anonymous Call Rejection");
                    AppLogger.d(TAG, "Get Anonymous Call Rejection Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Anonymous Call Rejection");
            AppLogger.d(TAG,"Exception in getAnonymousCRRequest: "+e);
        }
    }

    /**
     * Writes the internal calling line ID delivery state and re-reads it on a 200 or 201 reply.
     */
    @Override
    public void setInternalCLIDDeliveryRequest(boolean internalCLIDDelivery) {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // Root element for the internal delivery resource; the child element is the same
                // active flag as the other writes.
                serializer.startTag("", "InternalCallingLineIDDelivery");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "active");
                serializer.text(String.valueOf(internalCLIDDelivery));
                serializer.endTag("", "active");
                serializer.endTag("", "InternalCallingLineIDDelivery");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in setInternalCLIDDeliveryRequest Request input:" + e);
            }
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/internalcallinglineiddelivery",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Set Internal Calling Line ID Delivery Request: " + requestURL + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.setInternalCLIDDeliveryRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Internal Calling Line ID Delivery Request responseCode: " + requestInfo.getResponseCode());
                    // The follow-up read updates the view and the stored copy with what the server
                    // now holds.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        getInternalCLIDDeliveryRequest();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Internal Calling Line ID Delivery Request onError; " + requestInfo.getResponseCode());
                    view.showError(R.string.retry_request);
                }
            });
        }
        catch (Exception e)
        {
            AppLogger.d(TAG,"Exception in setInternalCLIDDeliveryRequest: "+e);
        }
    }

    /**
     * Fetches internal calling line ID delivery, shows and stores it; every path reports "Internal
     * Calling Line ID Delivery".
     */
    @Override
    public void getInternalCLIDDeliveryRequest() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/internalcallinglineiddelivery",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Internal Calling Line ID Delivery Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getInternalCLIDDeliveryRequest(requestPattern, new ResponseCallback<InternalCallLineIDDeliveryModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, InternalCallLineIDDeliveryModel internalCallLineIDDeliveryResponse) {
                    if (internalCallLineIDDeliveryResponse != null) {
                        try {
                            view.setInternalCallLineData(internalCallLineIDDeliveryResponse);
                            dataRepository.storeInternalCallLine(convertModelToString(internalCallLineIDDeliveryResponse));

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getInternalCLIDDeliveryRequest onSuccess: "+e);
                        }
                    }
                    // Placed after the inner try so view or storage failures still clear the
                    // entry.
                    hideLoadingIfLastService("Internal Calling Line ID Delivery");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Internal Calling Line ID Delivery");
                    AppLogger.d(TAG, "Get Internal Calling Line ID Delivery Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Internal Calling Line ID Delivery");
                    AppLogger.d(TAG, "Get Internal Calling Line ID Delivery Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Internal Calling Line ID Delivery");
            AppLogger.d(TAG,"Exception in getInternalCLIDDeliveryRequest: "+e);
        }
    }

    /**
     * Writes the external calling line ID delivery state and re-reads it on a 200 or 201 reply.
     */
    @Override
    public void setExternalCLIDDeliveryRequest(boolean externalCLIDDelivery) {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // Root element for the external delivery resource; only the root name and URL
                // differ from the internal variant.
                serializer.startTag("", "ExternalCallingLineIDDelivery");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "active");
                serializer.text(String.valueOf(externalCLIDDelivery));
                serializer.endTag("", "active");
                serializer.endTag("", "ExternalCallingLineIDDelivery");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in setExternalCLIDDeliveryRequest Request input:" + e);
            }
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/externalcallinglineiddelivery",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Set External Calling Line ID Delivery Request: " + requestURL + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.setExternalCLIDDeliveryRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set External Calling Line ID Delivery Request responseCode: " + requestInfo.getResponseCode());
                    // A success code outside 200 and 201 leaves the view unrefreshed.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        getExternalCLIDDeliveryRequest();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set External Calling Line ID Delivery Request onError; " + requestInfo.getResponseCode());
                    view.showError(R.string.retry_request);
                }
            });
        }
        catch (Exception e)
        {
            AppLogger.d(TAG,"Exception in setExternalCLIDDeliveryRequest: "+e);
        }
    }

    /**
     * Fetches external calling line ID delivery, shows and stores it; every path reports "External
     * Calling Line ID Delivery".
     */
    @Override
    public void getExternalCLIDDeliveryRequest() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/externalcallinglineiddelivery",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get External Calling Line ID Delivery Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getExternalCLIDDeliveryRequest(requestPattern, new ResponseCallback<ExternalCallLineIDDeliveryModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, ExternalCallLineIDDeliveryModel externalCallLineIDDeliveryResponse) {
                    if (externalCallLineIDDeliveryResponse != null) {
                        try {
                            view.setExternalCallLineData(externalCallLineIDDeliveryResponse);
                            dataRepository.storeExternalCallLine(convertModelToString(externalCallLineIDDeliveryResponse));

                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getExternalCLIDDeliveryRequest onSuccess: "+e);
                        }
                    }
                    // Key matches the row label and the getServices entry exactly.
                    hideLoadingIfLastService("External Calling Line ID Delivery");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("External Calling Line ID Delivery");
                    AppLogger.d(TAG, "Get External Calling Line ID Delivery Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("External Calling Line ID Delivery");
                    AppLogger.d(TAG, "Get External Calling Line ID Delivery Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e){
            hideLoadingIfLastService("External Calling Line ID Delivery");
            AppLogger.d(TAG,"Exception in getExternalCLIDDeliveryRequest: "+e);
        }
    }

    /**
     * Fetches Call Forwarding Busy, shows and stores it; every path reports "Call Forwarding
     * Busy".
     */
    @Override
    public void getCFBRequest() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            // The resource segment here starts with an upper-case C, unlike the other paths; it is
            // sent exactly as written.
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/Callforwardingbusy",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Call Forward Busy Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getCFBRequest(requestPattern, new ResponseCallback<CfbModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CfbModel cfbResponse) {
                    if (cfbResponse != null) {
                        try {
                            view.setCfbData(cfbResponse);
                            dataRepository.storeCfb(convertModelToString(cfbResponse));
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getCFBRequest onSuccess: "+e);
                        }
                    }
                    // Runs for null and non-null models alike, after the inner try.
                    hideLoadingIfLastService("Call Forwarding Busy");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Call Forwarding Busy");
                    AppLogger.d(TAG, "Get Call Forwarding Busy Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Call Forwarding Busy");
                    AppLogger.d(TAG, "Get Call Forwarding Busy Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Call Forwarding Busy");
            AppLogger.d(TAG,"Exception in getCFBRequest: "+e);
        }
    }

    /**
     * Fetches Call Forwarding No Answer, shows and stores it; every path reports "Call Forwarding
     * No Answer".
     */
    @Override
    public void getCFNARequest()
    {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            // Same URL pattern as the other reads, ending in callforwardingnoanswer.
            String requestURL = domain + "/" +  String.format("%s.xsi-actions/v2.0/user/%s/services/callforwardingnoanswer",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Call Forward No Answer Request: " + requestURL);

            HashMap<String,String> params = new HashMap<>();
            params.put("url",requestURL);
            HashMap<String,String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getCFNARequest(requestPattern, new ResponseCallback<CfnaModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CfnaModel cfnaResponse) {
                    if (cfnaResponse != null) {
                        try {
                            view.setCfnaData(cfnaResponse);
                            dataRepository.storeCfna(convertModelToString(cfnaResponse));
                        }
                        catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getCFNARequest onSuccess: "+e);
                        }
                    }
                    // Clearing the entry here may be the last one outstanding, in which case the
                    // indicator is hidden now.
                    hideLoadingIfLastService("Call Forwarding No Answer");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Call Forwarding No Answer");
                    AppLogger.d(TAG, "Get Call Forward No Answer Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Call Forwarding No Answer");
                    AppLogger.d(TAG, "Get Call Forward No Answer Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Call Forwarding No Answer");
            AppLogger.d(TAG,"Exception in getCFNARequest: "+e);
        }
    }

    /**
     * Fetches the Remote Office setting, shows and stores it; every path reports "Remote Office".
     */
    @Override
    public void getRemoteOfficeRequest() {

        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" +  String.format("%s.xsi-actions/v2.0/user/%s/services/remoteoffice",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER  Get Remote Office Request: " + requestURL);

            HashMap<String,String> params = new HashMap<>();
            params.put("url",requestURL);
            HashMap<String,String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            // Remote Office is one of the services that keeps the user status type set in
            // getServices.
            dataRepository.getRemoteOfficeRequest(requestPattern, new ResponseCallback<RemoteOfficeModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, RemoteOfficeModel remoteOfficeResponse) {
                    if (remoteOfficeResponse != null) {
                        try {
                            view.setRemoteOfficeData(remoteOfficeResponse);
                            dataRepository.storeRemoteOffice(convertModelToString(remoteOfficeResponse));
                        }
                        catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getRemoteOfficeRequest onSuccess: "+e);
                        }
                    }
                    // Outside the inner try, like every other read callback.
                    hideLoadingIfLastService("Remote Office");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Remote Office");
                    AppLogger.d(TAG, "Get Remote Office Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Remote Office");
                    AppLogger.d(TAG, "Get Remote Office Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Remote Office");
            AppLogger.d(TAG,"Exception in getRemoteOfficeRequest: "+e);
        }
    }

    /**
     * Fetches the Call Waiting setting, shows and stores it; called from getServices and after a
     * successful setCallWaitingRequest.
     */
    @Override
    public void getCallWaitingRequest() {

        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" +  String.format("%s.xsi-actions/v2.0/user/%s/services/callwaiting",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER  Get Call Waiting Request: " + requestURL);

            HashMap<String,String> params = new HashMap<>();
            params.put("url",requestURL);
            HashMap<String,String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            // The reply becomes a CallWaitingModel passed to the view and stored as a string.
            dataRepository.getCallWaitingRequest(requestPattern, new ResponseCallback<CallWaitingModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallWaitingModel callWaitingResponse) {
                    if (callWaitingResponse != null) {
                        try {
                            view.setCallWaitingData(callWaitingResponse);
                            dataRepository.storeCallWaiting(convertModelToString(callWaitingResponse));
                        }
                        catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getCallWaitingRequest onSuccess: "+e);
                        }
                    }
                    // Clears the "Call Waiting" entry whether or not a model arrived.
                    hideLoadingIfLastService("Call Waiting");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Call Waiting");
                    AppLogger.d(TAG, "Get Call Waiting Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Call Waiting");
                    AppLogger.d(TAG, "Get Call Waiting Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Call Waiting");
            AppLogger.d(TAG,"Exception in getCallWaitingRequest: "+e);
        }
    }

    /**
     * Writes the call waiting state as an XML body and re-reads it on a 200 or 201 reply; shares
     * its URL with getCallWaitingRequest.
     */
    @Override
    public void setCallWaitingRequest(boolean callWaiting) {

        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // Root element for the call waiting resource; callWaiting = false produces
                // <active>false</active>.
                serializer.startTag("", "CallWaiting");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "active");
                serializer.text(String.valueOf(callWaiting));
                serializer.endTag("", "active");
                serializer.endTag("", "CallWaiting");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in set Call Waiting Request input:" + e);
            }
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callwaiting",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Set Call Waiting Request: " + requestURL + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();

            dataRepository.setCallWaitingRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Call Waiting Request responseCode: " + requestInfo.getResponseCode());
                    // Re-reading through getCallWaitingRequest makes the view show the stored
                    // server value rather than the requested one.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        getCallWaitingRequest();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Call Waiting Request onError; " + requestInfo.getResponseCode());
                    // Failure shows the retry message; no re-read is made, so the view keeps its
                    // prior state.
                    view.showError(R.string.retry_request);
                }
            });
        }
        catch (Exception e)
        {
            AppLogger.d(TAG,"Exception in setCallWaitingRequest: "+e);
        }
    }

    /**
     * Fetches Simultaneous Ring Personal, shows and stores it; every path reports "Simultaneous
     * Ring Personal".
     */
    @Override
    public void getSRPRequest() {
        try {
            String domain = dataRepository.getRedirectedServerAddress();
            String xsid = dataRepository.getXsiApplicationId();
            String requestURL = domain + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/simultaneousringpersonal",
                    xsid, getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Simultaneous Ring Personal Request: " + requestURL);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestURL);
            HashMap<String, String> headerMap = new HashMap<>();
            // Basic authorization, built the same way as for every other request here.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getSRPRequest(requestPattern, new ResponseCallback<SrpModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, SrpModel srpResponse) {
                    if (srpResponse != null) {
                        try {
                            view.setSrpData(srpResponse);
                            dataRepository.storeSrp(convertModelToString(srpResponse));
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getSRPRequest onSuccess: "+e);
                        }
                    }
                    // Last step of the success path; clears the entry even when the model was
                    // null.
                    hideLoadingIfLastService("Simultaneous Ring Personal");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    hideLoadingIfLastService("Simultaneous Ring Personal");
                    AppLogger.d(TAG, "Get Simultaneous Ring Personal Request onError");
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    super.onDataNotAvailable(requestInfo);
                    hideLoadingIfLastService("Simultaneous Ring Personal");
                    AppLogger.d(TAG, "Get Simultaneous Ring Personal Request onDataNotAvailable");
                }
            });
        }
        catch (Exception e)
        {
            hideLoadingIfLastService("Simultaneous Ring Personal");
            AppLogger.d(TAG,"Exception in getSRPRequest: "+e);
        }
    }

    /**
     * Marks one service's read as finished and hides the loading indicator once no service is
     * still pending. For {Do Not Disturb=false, Call Waiting=false}, a DND report leaves Call
     * Waiting pending; the Call Waiting report then leaves no false value and hides the indicator.
     */
    @Override
    public void hideLoadingIfLastService(String key)
    {
        try {
            // replace changes only keys already present, so a key that getServices never added, or
            // one reported before it was added, is ignored and not inserted.
            userService.replace(key, true);

            // An empty map holds no false value, so a report with nothing pending hides the
            // indicator at once.
            if(!userService.containsValue(false)){
                // Also runs when entries were already all true, for example after a refresh read
                // that follows a write, so the indicator may be hidden more than once.
                view.hideLoadingIndicator();
            }
        }
        catch (Exception e)
        {
            AppLogger.d(TAG,"Exception in hideLoadingIfLastService: "+e);
        }
    }
}
